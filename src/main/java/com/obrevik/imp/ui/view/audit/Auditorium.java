/*
 * Parses text lines describing seats and sectors into polygons, packs their vertices and
 * per-vertex RGBA colors into direct buffers, and draws them as triangles with OpenGL ES 1.0. Each
 * load fills a new AuditoriumData copied from the current one, rebuilds its object list, bounds
 * and buffers, then swaps it in, so a parse error leaves the displayed data unchanged. One vertex
 * buffer serves two color buffers: state colors for the screen and index colors for picking, which
 * getObjectForRGB decodes. State setters edit objects in place and rebuild only the state color
 * buffer.
 */
package com.obrevik.imp.ui.view.audit;

import com.obrevik.imp.ui.view.audit.display.IDisplayable;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class Auditorium implements IDisplayable {

	enum ColorSource {
		ID, OBJECT
	}

	static final int RGB_SIZE = 4;
	/**
	 * Leading fields of a seat line before its coordinates: the id and the name.
	 */
	static final int SEAT_NON_VERTEX_DATA_COUNT = 2;
	static final String SEAT_STRING = "s";

	static final int SECTOR_NON_VERTEX_DATA_COUNT = 2;
	static final String SECTOR_STRING = "r";

	private AuditoriumData data;

	public Auditorium(String staticData) throws Exception {
		loadAuditorium(staticData, null);
	}

	/**
	 * Reloads with extra lines after dropping the given sector from the map, so once the object
	 * list is rebuilt that sector's polygon is replaced by the seats parsed from seatsString.
	 */
	public void addSeatsToSector(String seatsString, int sectorId) throws Exception{
		loadAuditorium(seatsString, sectorId);
	}
	
	@Override
	public void display(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);
		// Every three consecutive vertices form one triangle; colors match vertices by position
		// because both buffers are filled in the same object order.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.fVertexBuffer);
		gl.glColorPointer(RGB_SIZE, GL10.GL_UNSIGNED_BYTE, 0, data.colorBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, data.totalVertexCount);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	@Override
	public void displayOnBackBuffer(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.fVertexBuffer);
		// Same geometry as display but with index colors, for the picking pass whose pixels are
		// read back.
		gl.glColorPointer(RGB_SIZE, GL10.GL_UNSIGNED_BYTE, 0, data.colorIdBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, data.totalVertexCount);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

	}

	byte[] green = { 0x4c, (byte) 0xa3, 0x00, (byte) 0xff };
	byte[] gray = { 0x50, 0x50, 0x50, (byte) 0xff };
	byte[] orange = { (byte) 0xff, 0x7f, 0x00, (byte) 0xff };

	/**
	 * Inverts getIdColor: green times 256 plus blue gives the list index, e.g. green 1 and blue 44
	 * give 300. Red is ignored, and an index at or past the list size returns null.
	 */
	public AuditoriumObject getObjectForRGB(int[] rgb) {
		// the object index is encoded in the green and blue components
		int selected = rgb[1] * 256 + rgb[2];

		if (selected < data.objects.size()) {
			return data.objects.get(selected);
		} else {
			return null;
		}
	}

	public AuditoriumObject.State getSeatState(int id) {
		return data.seats.get(id).getState();
	}

	public void setSeatState(int id, AuditoriumObject.State state) {
		AuditoriumObject seat = data.seats.get(id);
		if (seat != null) {
			seat.setState(state);
			data.updateObjectColorBuffer();
		}
	}

	/**
	 * Row i of rgbMatrix holds the free color for ids[i], so it needs at least as many rows as ids
	 * and three values per row. The buffer is rebuilt once, and only if at least one id was found.
	 */
	public void setSeatState(int[] ids, AuditoriumObject.State state, int[][] rgbMatrix) {
		boolean seatsChanged = false;
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			AuditoriumObject seat = data.seats.get(id);
			if (seat != null) {
				seat.setState(state);
				seat.setRgb(new int[] { rgbMatrix[i][0], rgbMatrix[i][1], rgbMatrix[i][2] });
				seatsChanged = true;
			}
		}
		if (seatsChanged) {
			data.updateObjectColorBuffer();
		}
	}

	public void setSectorStateFree(int id) {

		if (data.sectors.get(id) != null) {
			AuditoriumObject sector = data.sectors.get(id);
			sector.setState(AuditoriumObject.State.FREE);
			data.updateObjectColorBuffer();
		}

	}

	/**
	 * Lines have the form type:id;name;coordinates with interleaved x and y values. A malformed
	 * line throws before data is replaced, leaving the previous state in place.
	 */
	private void loadAuditorium(String dataString, Integer loadedSectorId) throws Exception {
		// Copies the maps and list but not the objects, so states already set on existing seats
		// carry over.
		AuditoriumData newData = new AuditoriumData(data);

		if (loadedSectorId != null) {		
			newData.sectors.remove(loadedSectorId);
		}

		BufferedReader br = new BufferedReader(new StringReader(dataString));
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			String[] object = line.split(":");
			String[] components = object[1].split(";");
			switch (getAuditObjectTypeFromString(object[0])) {
			case SEAT: {
				// Everything after the id and name is a coordinate; e.g. s:7;A7;0;0;1;0;0;1 yields
				// six floats, which is three vertices.
				float[] vertices = new float[components.length - SEAT_NON_VERTEX_DATA_COUNT];
				int seatId = Integer.parseInt(components[0]);
				String seatName = components[1];
				for (int i = 0; i < vertices.length; i++) {
					vertices[i] = Float.parseFloat(components[i + SEAT_NON_VERTEX_DATA_COUNT]);
				}
				newData.seats.put(seatId, new AuditoriumObject(seatId, seatName, AuditoriumObject.Type.SEAT, vertices));
			}
				break;
			case SECTOR: {
				float[] vertices = new float[components.length - SECTOR_NON_VERTEX_DATA_COUNT];
				int sectorId = Integer.parseInt(components[0]);
				String sectorName = components[1];
				for (int i = 0; i < vertices.length; i++) {
					vertices[i] = Float.parseFloat(components[i + SECTOR_NON_VERTEX_DATA_COUNT]);
				}
				newData.sectors.put(sectorId, new AuditoriumObject(sectorId, sectorName, AuditoriumObject.Type.SECTOR, vertices));
			}
				break;
			default: {
			}
				break;
			}
		}
		// Order matters: updateObjects sets the list and totalVertexCount that the color and
		// vertex buffers are sized and filled from.
		newData.updateObjects();
		newData.updateObjectColorBuffer();
		newData.updateIdColorBuffer();
		newData.updateVertexBuffer();
		data = newData;
	}

	/**
	 * Any prefix other than s or r throws IllegalArgumentException, which aborts the whole load.
	 */
	private static AuditoriumObject.Type getAuditObjectTypeFromString(String object) {
		AuditoriumObject.Type type;
		if (object.equals(SEAT_STRING)) {
			type = AuditoriumObject.Type.SEAT;
		} else if (object.equals(SECTOR_STRING)) {
			type = AuditoriumObject.Type.SECTOR;
		} else {
			throw new IllegalArgumentException();
		}
		return type;
	}

	public AuditoriumData getData() {
		return data;
	}

	public class AuditoriumData {

		/**
		 * Bounds start at opposite extremes so the first vertex sets them; with no objects they
		 * keep these values.
		 */
		private float minX = Float.MAX_VALUE;
		private float minY = Float.MAX_VALUE;
		private float maxX = -Float.MAX_VALUE;
		private float maxY = -Float.MAX_VALUE;
		private int totalVertexCount;
		private Map<Integer, AuditoriumObject> seats;
		private Map<Integer, AuditoriumObject> sectors;
		private List<AuditoriumObject> objects; // list for preserving the
												// correct order of data...
		private FloatBuffer fVertexBuffer;
		private ByteBuffer colorBuffer;
		private ByteBuffer colorIdBuffer;

		public AuditoriumData(AuditoriumData data) {
			if (data != null) {
				this.seats = new HashMap<Integer, AuditoriumObject>(data.seats);
				this.sectors = new HashMap<Integer, AuditoriumObject>(data.sectors);
				this.objects = new ArrayList<AuditoriumObject>(data.objects);
			}else{
				this.seats = new HashMap<Integer, AuditoriumObject>();
				this.sectors = new HashMap<Integer, AuditoriumObject>();
				this.objects = new ArrayList<AuditoriumObject>();
			}

			RecalcMetrics();
		}

		/**
		 * Sectors come before seats, so with no depth buffer seats are drawn over sectors; order
		 * within each group follows HashMap iteration. List position is the picking index, so
		 * every rebuild can change which color stands for which object.
		 */
		public void updateObjects() {
			objects.clear();
			objects.addAll(sectors.values());
			objects.addAll(seats.values());

			RecalcMetrics();
		}

		/**
		 * Sums vertex counts and widens the bounds over every x,y pair in each object's vertices.
		 */
		private void RecalcMetrics() {
			totalVertexCount = 0;

			minX = Float.MAX_VALUE;
			minY = Float.MAX_VALUE;
			maxX = -Float.MAX_VALUE;
			maxY = -Float.MAX_VALUE;
			
			if(objects != null){
				for (AuditoriumObject o : objects) {
					totalVertexCount += o.getVertexCount();
					for (int i = 0; i < o.getVertexCount(); i++) {
						updateAuditoriumBoundingRect(o.getVertices()[i * 2], o.getVertices()[i * 2 + 1]);
					}
				}
			}
		}

		private void updateAuditoriumBoundingRect(float x, float y) {
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}

		public void updateObjectColorBuffer() {
			byte[] colors = getColors(ColorSource.OBJECT);
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(colors.length);
			newBuffer.put(colors);
			newBuffer.position(0);
			colorBuffer = newBuffer;
			
		}

		public void updateIdColorBuffer() {
			byte[] colors = getColors(ColorSource.ID);
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(colors.length);
			newBuffer.put(colors);
			newBuffer.position(0);
			colorIdBuffer = newBuffer;	
		}
		
		/**
		 * Concatenates each object's x,y floats in list order into a direct buffer of 4 bytes per
		 * float in native byte order, the layout OpenGL reads.
		 */
		public void updateVertexBuffer() {
			int index = 0;
			float[] vertices_array = new float[totalVertexCount * 2];

			for (int i = 0; i < objects.size(); i++) {
				for (int j = 0; j < objects.get(i).getVertices().length; j++) {
					vertices_array[index++] = objects.get(i).getVertices()[j];
				}
			}

			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices_array.length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());

			FloatBuffer newBuffer = vertexByteBuffer.asFloatBuffer();
			newBuffer.put(vertices_array);
			newBuffer.position(0);	
			fVertexBuffer = newBuffer;
		}

		public float getMinX() {
			return minX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMaxY() {
			return maxY;
		}

		/**
		 * Repeats one RGBA color over every vertex of each object; e.g. an object with 3 vertices
		 * gets 12 bytes of its color.
		 */
		private byte[] getColors(ColorSource colorSource) {
			int index = 0;
			byte[] result = new byte[totalVertexCount * RGB_SIZE];
			for (int i = 0; i < objects.size(); i++) {
				byte[] rgb;
				if (colorSource == ColorSource.ID) {
					rgb = getIdColor(i);
				} else {
					rgb = getObjectColor(i);
				}
				for (int j = 0; j < objects.get(i).getVertexCount() * RGB_SIZE; j++) {
					// index % RGB_SIZE stays aligned to RGBA because each object's block length is a
					// multiple of 4.
					result[index] = rgb[index % RGB_SIZE];
					index++;
				}
			}
			return result;
		}

		// encodes the object index into the green and blue components for picking
		private byte[] getIdColor(int i) {
			// E.g. index 300 gives green 1 and blue 44, which getObjectForRGB turns back into 300.
			byte[] rgb = { 0x00, (byte) (i / 256), (byte) (i % 256), (byte) 0xff };
			return rgb;
		}

		/**
		 * Free seats use their own RGB, reserved seats orange, free sectors green; any other state
		 * or type is gray.
		 */
		private byte[] getObjectColor(int i) {
			byte[] color;
			switch (objects.get(i).getType()) {
			case SEAT:
				switch (objects.get(i).getState()) {
				case FREE:
					color = new byte[] { (byte) objects.get(i).getR(), (byte) objects.get(i).getG(),
							(byte) objects.get(i).getB(), (byte) 0xff };
					break;
				case RESERVED:
					color = orange;
					break;
				default:
					color = gray;
				}
				break;
			case SECTOR:
				switch (objects.get(i).getState()) {
				case FREE:
					color = green;
					break;
				default:
					color = gray;
				}
				break;
			default:
				color = gray;
			}
			return color;
		}
	}

}
