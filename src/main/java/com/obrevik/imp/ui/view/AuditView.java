/*
 * Wraps an OpenGL surface view that draws an auditorium seat map, and turns taps on that map into
 * selection callbacks. setAuditStaticData must run first: it builds the Auditorium from the static
 * data, makes it the only drawn object and fits the projection to its bounds. addSeatsToSector and
 * the seat-state methods then act on that same Auditorium. The renderer reports each tap as an RGB
 * colour, which is matched to an auditorium object; only free or reserved objects reach the
 * selection listener.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;

import com.obrevik.imp.datamodels.audit.SeatModel;
import com.obrevik.imp.ui.view.audit.Auditorium;
import com.obrevik.imp.ui.view.audit.AuditoriumObject;
import com.obrevik.imp.ui.view.audit.SelectionParams;
import com.obrevik.imp.ui.view.audit.display.IDisplayable;
import com.obrevik.imp.ui.view.audit.display.IMP_GLSurfaceView;
import com.obrevik.imp.ui.view.audit.display.IMP_Renderer;

import java.util.ArrayList;
import java.util.List;

public class AuditView implements IMP_Renderer.OnClickListener {

  /**
   * This same list is handed to the surface view's constructor, so the view and this class share
   * it.
   */
  private List<IDisplayable> displayableObjects = new ArrayList<IDisplayable>();
  private IMP_GLSurfaceView glSurfaceView;
  private Auditorium auditorium;
  private IAuditViewSelectionListener selectionListener;
  private List<Integer> basketSeatList = new ArrayList<Integer>();

  /**
   * This constructor does not register as the click listener, so taps give no callbacks, even if
   * setOnSelectListener is called later.
   */
  public AuditView(Context context) {
    glSurfaceView = new IMP_GLSurfaceView(context, displayableObjects);
  }

  public AuditView(Context context, IAuditViewSelectionListener onSelectListener) {
    glSurfaceView = new IMP_GLSurfaceView(context, displayableObjects);
    selectionListener = onSelectListener;
    glSurfaceView.setOnClickListener(this);
  }

  public void setOnSelectListener(IAuditViewSelectionListener onSelectListener) {
    selectionListener = onSelectListener;
  }

  public IMP_GLSurfaceView getView() {
    return glSurfaceView;
  }

  public List<Integer> getBasketSeatList() {
    return basketSeatList;
  }

  /**
   * Adds the static auditorium data to the view and sets the projection to its bounds.
   */
  public synchronized void setAuditStaticData(String staticData) throws Exception {
    // Both loaders are synchronized on this view, so one cannot swap the auditorium while the
    // other is adding seats. Clearing before re-adding keeps exactly one auditorium in the drawn
    // list.
    auditorium = new Auditorium(staticData);
    glSurfaceView.clear();
    glSurfaceView.addDisplayableObject(auditorium);
    // The projection spans the auditorium's minimum and maximum x and y.
    glSurfaceView.getmTransformation().setProjectionMatrix(auditorium.getData().getMinX(),
        auditorium.getData().getMaxX(), auditorium.getData().getMinY(),
        auditorium.getData().getMaxY());
  }

  /**
   * Needs setAuditStaticData to have run first. The view is cleared and the auditorium re-added so
   * that the new seats get drawn.
   */
  public synchronized void addSeatsToSector(String data, int sectorId) throws Exception {
    auditorium.addSeatsToSector(data, sectorId);
    glSurfaceView.clear();
    glSurfaceView.addDisplayableObject(auditorium);
  }

  public String getSeatState(int id) {
    // Returns the name of the seat's state enum constant, for example "FREE".
    return auditorium.getSeatState(id).toString();
  }

  public void putSeatToBasket(int id) {
    // Marks the seat RESERVED in the auditorium only; basketSeatList is not touched.
    auditorium.setSeatState(id, AuditoriumObject.State.RESERVED);
  }

  public void setSeatFree(int id) {
    auditorium.setSeatState(id, AuditoriumObject.State.FREE);
  }

  /**
   * The arrays always match seatsList in length, but only entries with status id 2 are filled in.
   * Other indexes keep seat id 0 and colour 0,0,0; for example, statuses [2, 1] give ids [first
   * seat's id, 0].
   */
  public void setSeatsFree(List<SeatModel> seatsList) {
    int[] seatIds = new int[seatsList.size()];
    int[][] seatRGB = new int[seatsList.size()][3];
    for (int i = 0; i < seatsList.size(); i++) {
      if (seatsList.get(i).getStatusId() == 2) {
        seatIds[i] = seatsList.get(i).getSeatId();
        seatRGB[i][0] = seatsList.get(i).getColorR();
        seatRGB[i][1] = seatsList.get(i).getColorG();
        seatRGB[i][2] = seatsList.get(i).getColorB();
      }
    }
    auditorium.setSeatState(seatIds, AuditoriumObject.State.FREE, seatRGB);
  }

  public void setSectorFree(int id) {
    auditorium.setSectorStateFree(id);
  }

  @Override
  public void onClick(int[] colorRGB) {
    // Taps are ignored until static data has been loaded.
    if (auditorium != null) {
      // The object is found by the colour the renderer read at the tapped point.
      AuditoriumObject obj = auditorium.getObjectForRGB(colorRGB);
      if (obj != null && (obj.getState() == AuditoriumObject.State.FREE
          || obj.getState() == AuditoriumObject.State.RESERVED)) {
        SelectionParams params = new SelectionParams(obj.getType(), obj.getId());
        // selectionListener must be set by now, because it is called without a null check.
        selectionListener.onAuditObjectSelected(params, this);
      }
    }
  }

  /**
   * Receives the tapped object's type and id, together with the view, so the handler can change
   * seat states on it.
   */
  public interface IAuditViewSelectionListener {
    public void onAuditObjectSelected(SelectionParams params, AuditView view);
  }
}
