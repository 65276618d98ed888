/*
 * Shows the tickets of one event one at a time, as a scannable code with seat, price and date.
 * Where the device allows, it also passes the current ticket to an NFC wallet service.
 * onCreateView takes the event and currency from ObjectTransferManager and backs out if either is
 * missing. Otherwise it prepares the service intent, the app info header and the format map before
 * wiring the views. onResume makes the wallet service the preferred card-emulation service and
 * calls setInfos, which draws the ticket at codePosition and restarts the NFC service with it.
 * Horizontal swipes change codePosition and the format buttons change barcodeTypePosition, and
 * both redraw the code from the same ticket list.
 */
package com.obrevik.imp.ui.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.itwallet.AppInfo;
import com.obrevik.client.common.itwallet.TicketData;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.nfc.wallet.ITWalletService;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;
import com.obrevik.imp.datamodels.ticket.TicketEvents;
import com.obrevik.imp.datamodels.ticket.Tickets;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.view.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrBarcodeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * These are button captions only. The format each button selects comes from codes, through
     * barcodeTypePosition in onClick.
     */
    private static final String QRCODE = "QR";
    private static final String BARCODE = "Barcode";
    private static final String PDF417 = "Pdf 417";
    private Button btnQr;
    private Button btnBarcode;
    private Button btnPdf;

    private TextView tvSector;
    private TextView tvRow;
    private TextView tvSeat;
    private TextView tvPrice;
    private TextView tvDate;
    private LinearLayout llRow;
    private LinearLayout llSeat;
    private ImageView ivCode;
    private TextView tvCode;
    private TextView tvVoucher;
    private TextView tvArrival;
    private TextView tvPosition;
    /**
     * Touch-down coordinates, compared with the release point in onTouch to decide the direction
     * of a swipe.
     */
    private float lastX;
    private float lastY;
    private CurrencyInfo currencyInfo;
    private TicketEvents program;
    /**
     * Maps barcodeTypePosition to a ZXing format: 0 is QR, 1 is PDF 417 and 2 is Code 128. initMap
     * fills it before any code is drawn.
     */
    private Map<Integer, BarcodeFormat> codes = new HashMap<>();

    /**
     * Stays null if ITWalletService cannot be loaded, which is why onDestroy checks it before
     * stopping the service.
     */
    Intent nfcServiceIntent;
    /**
     * Header bytes put into the service intent alongside each ticket. Its ticket count and version
     * are set once in onCreateView.
     */
    AppInfo appInfo = new AppInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_qr, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        program = (TicketEvents) ObjectTransferManager.getTypedObject("ticket");
        currencyInfo = (CurrencyInfo) ObjectTransferManager.getTypedObject("currency");
        if ((program != null) && (currencyInfo != null)){
            // Catching NoClassDefFoundError keeps the screen working when the service class cannot
            // be loaded, and leaves nfcServiceIntent null.
            try {
                nfcServiceIntent = new Intent(getActivity(), ITWalletService.class);
            } catch (NoClassDefFoundError ex) {
                ex.printStackTrace();
            }
            // Marks the header as carrying one ticket at version 1, matching the single ticket
            // that startNfcService adds.
            appInfo.setTicketCount((byte) 1);
            appInfo.setVersion((byte) 1);
            getScreenSize();
            // initMap has to run before setInfos, which onResume calls later, because setInfos
            // looks up codes.get(barcodeTypePosition).
            initMap();
            initViews(view);
        } else {
            // With no ticket or currency there is nothing to show, so the screen closes through
            // back navigation.
            getActivity().onBackPressed();
        }
        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // A screen opened without its ticket has backed out and set up no views.
        if ((program == null) || (currencyInfo == null)) {
            return;
        }
        try {
            // Sets the wallet service as preferred for card emulation. On devices without card
            // emulation, CardEmulation.getInstance throws UnsupportedOperationException, which is
            // ignored so the ticket is still drawn.
            if (checkNfc()) {
                CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(getActivity()));
                cardEmulation.setPreferredService(getActivity(), new ComponentName(getActivity().getPackageName(), ITWalletService.class.getName()));
            }
        }catch (UnsupportedOperationException ex){

        }
        // Draws the current ticket on every resume, which also restarts the NFC service with it.
        setInfos();
    }

    private boolean checkNfc(){
        // True only when all three hold: API 21 or newer, a default NFC adapter exists, and
        // IMPApplication reports NFC as enabled.
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || NfcAdapter.getDefaultAdapter(getActivity()) == null || !IMPApplication.isNfcEnable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the wallet service when the screen is destroyed, if its intent was created.
        if (nfcServiceIntent != null)
            getActivity().stopService(nfcServiceIntent);
    }

    private MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
    /**
     * Index of the ticket shown, kept between 0 and tickets.size() - 1 by the bounds checks in
     * onTouch, its only writer.
     */
    private int codePosition = 0;
    /**
     * Key into codes for the current format. It starts at 0 (QR) and is kept across swipes,
     * because setInfos reads it.
     */
    private int barcodeTypePosition = 0;

    /**
     * Draws the ZXing matrix as black on white. Returns null when contents is empty or encoding
     * fails, and the ImageView then shows no image.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        BitMatrix bm = null;
        Bitmap bitmap = null;
        // QR codes are made square at half the given width. For example, a screen width of 1080
        // gives 540 x 540 instead of 1080 x 360.
        if (format == BarcodeFormat.QR_CODE) {
            img_width = img_width / 2;
            img_height = img_width;
        }
        if (!"".equals(contents)) {
            try {
                bm = multiFormatWriter.encode(contents, format, img_width, img_height, null);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // The bitmap takes the matrix's own width and height, which ZXing can set apart from
            // the requested size.
            if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();
                // ARGB_4444 uses half the memory of ARGB_8888 and still stores pure black and
                // white exactly.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    // Pixels are stored row by row at index y * w + x, matching the stride w
                    // passed to setPixels.
                    int offset = y * w;
                    for (int x = 0; x < w; x++) {
                        pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            }
        }
        return bitmap;
    }

    // A mostly horizontal swipe moves to the next or previous ticket
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                float currentY = event.getY();
                // A release to the left of the press point, with more horizontal than vertical
                // travel, moves to the next ticket unless the last is already shown. For example,
                // a press at (300,100) and release at (100,140) gives 200 > 40, so codePosition
                // goes up by one.
                if (lastX > currentX) {
                    if ((Math.abs(lastX - currentX)) > (Math.abs(lastY - currentY)) & codePosition < program.getTickets().size() - 1) {
                        codePosition++;
                        setInfos();
                    }
                }
                // A rightward release with more horizontal than vertical travel moves to the
                // previous ticket and stops at 0.
                if (lastX < currentX) {
                    if ((Math.abs(lastX - currentX)) > (Math.abs(lastY - currentY))) {
                        if (codePosition > 0) {
                            codePosition--;
                            setInfos();
                        }
                    }
                }
                break;
            }
            // A cancelled gesture gets the same checks as a release, so a swipe that ends in
            // cancellation still changes the ticket.
            case MotionEvent.ACTION_CANCEL: {
                float currentX = event.getX();
                float currentY = event.getY();
                if (lastX > currentX) {
                    if ((Math.abs(lastX - currentX)) > (Math.abs(lastY - currentY)) & codePosition < program.getTickets().size() - 1) {
                        codePosition++;
                        setInfos();
                    }
                }
                if (lastX < currentX) {
                    if (((Math.abs(lastX - currentX)) > (Math.abs(lastY - currentY)) & codePosition > 0)) {
                        codePosition--;
                        setInfos();
                    }
                }
            }
        }
        // Returning true consumes every event, so the listener keeps getting the ACTION_UP that
        // follows its ACTION_DOWN.
        return true;
    }

    private void initViews(View view) {
        btnQr = (Button) view.findViewById(R.id.btn_qr);
        btnQr.setOnClickListener(this);
        btnQr.setText(QRCODE);
        btnBarcode = (Button) view.findViewById(R.id.btn_barcode);
        btnBarcode.setOnClickListener(this);
        btnBarcode.setText(BARCODE);
        btnPdf = (Button) view.findViewById(R.id.btn_pdf);
        btnPdf.setOnClickListener(this);
        btnPdf.setText(PDF417);
        tvSector = (TextView) view.findViewById(R.id.tvSector);
        tvRow = (TextView) view.findViewById(R.id.tvRow);
        tvSeat = (TextView) view.findViewById(R.id.tvSeat);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        LinearLayout llQrCode = (LinearLayout) view.findViewById(R.id.llQrCode);
        llRow = (LinearLayout) view.findViewById(R.id.ll_row);
        llSeat = (LinearLayout) view.findViewById(R.id.ll_seat);
        tvPosition = (TextView) view.findViewById(R.id.tvPosition);
        ivCode = (ImageView) view.findViewById(R.id.ivCode);
        // Swipes are detected only on the code container, not on the whole screen.
        llQrCode.setOnTouchListener(this);
        tvCode = (TextView) view.findViewById(R.id.tvCode);
        tvVoucher = (TextView) view.findViewById(R.id.tv_is_voucher);
        tvArrival = (TextView) view.findViewById(R.id.tv_is_arrival);
    }

    private void setInfos() {
        // Reads the ticket at codePosition, so the tickets list must not be empty and the index
        // must stay in range.
        Tickets ticket = program.getTickets().get(codePosition);
        startNfcService(ticket);

        // An e-ticket hides the voucher label, and any other ticket shows its barcode in it.
        // tvArrival is hidden here for vouchers, but the row and seat check below sets it again,
        // so its final visibility depends only on row and seat.
        if (program.getTickets().get(codePosition).isETicket()) {
            tvVoucher.setVisibility(View.GONE);
        } else {
            tvArrival.setVisibility(View.GONE);
            tvVoucher.setVisibility(View.VISIBLE);
            tvVoucher.setText(getResources().getString(R.string.label_voucher, program.getTickets().get(codePosition).getBarCode()));
        }
        tvPrice.setText((CurrencyManager.priceToString((ticket.getPrice()))));
        tvSector.setText((ticket.getSectorName()));
        // The date and time always come from the first ticket and use the device's locale formats,
        // so every ticket of the event shows the same date line.
        tvDate.setText((DateFormat.getDateFormat(getActivity()).
                        format(Utils.stringToDate(program.getTickets().get(0).getEventDate()))) + " " +
                        (DateFormat.getTimeFormat(getActivity()).
                                format(Utils.stringToDate(program.getTickets().get(0).getEventDate())))
        );

        // When row and seat are both "0", the arrival label replaces the row and seat fields. If
        // either has another value, both fields are shown instead.
        if ((ticket.getRowName().equals("0")) && (ticket.getSeatName().equals("0"))) {
            tvArrival.setVisibility(View.VISIBLE);
            llRow.setVisibility(View.GONE);
            llSeat.setVisibility(View.GONE);
        } else {
            llSeat.setVisibility(View.VISIBLE);
            llRow.setVisibility(View.VISIBLE);
            tvArrival.setVisibility(View.GONE);
            tvRow.setText(ticket.getRowName());
            tvSeat.setText((ticket.getSeatName()));
        }
        // One-based counter: for example, codePosition 0 of 3 tickets shows 1/3.
        tvPosition.setText((codePosition + 1) + "/" + program.getTickets().size());
        // The code is requested at screen width by a third of that width, and encodeAsBitmap turns
        // the size into a square for QR.
        ivCode.setImageBitmap(encodeAsBitmap(program.getTickets().get(codePosition).getBarCode(), codes.get(barcodeTypePosition), UIManager.getScreenWidthInt(), UIManager.getScreenWidthInt() / 3));
        tvCode.setText((program.getTickets().get(codePosition).getBarCode()));
    }

    private void startNfcService(Tickets ticket) {
        if (checkNfc()) {
            // The running service is stopped and the old extras removed, so it restarts with only
            // the current ticket's payload.
            getActivity().stopService(nfcServiceIntent);
            nfcServiceIntent.removeExtra("0100");
            nfcServiceIntent.removeExtra("0301");
            TicketData ticketData = new TicketData();
            ticketData.setBarcode(ticket.getBarCode());
            ticketData.setEventID(ticket.getEventId());
            ticketData.setVenueID(ticket.getVenueId());
            ticketData.setRowName(ticket.getRowName());
            ticketData.setSeat(ticket.getSeatName());
            ticketData.setAuditName(ticket.getAuditName());
            ticketData.setSectorName(ticket.getSectorName());
            // Both payloads are serialised before either is added. A failure in either leaves the
            // intent with neither extra, and the service is still started below.
            try {
                byte[] ticketDataByte = ticketData.toBytes();
                byte[] appInfoByte = appInfo.toBytes();
                nfcServiceIntent.putExtra("0100", appInfoByte);
                nfcServiceIntent.putExtra("0301", ticketDataByte);
            } catch (IOException e) {
                e.printStackTrace();
            }
            getActivity().startService(nfcServiceIntent);
        }
    }

    private void initMap() {
        // The keys match the barcodeTypePosition values that onClick sets for each button.
        codes.put(0, BarcodeFormat.QR_CODE);
        codes.put(1, BarcodeFormat.PDF_417);
        codes.put(2, BarcodeFormat.CODE_128);
    }

    public void getScreenSize() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    @Override
    public void onClick(View v) {
        // Each button sets the format index, redraws the current ticket's code, and gives itself
        // the section header colour while resetting the other two buttons. The chosen format is
        // kept for later swipes.
        switch (v.getId()) {
            case R.id.btn_qr:
                barcodeTypePosition = 0;
                ivCode.setImageBitmap(encodeAsBitmap(program.getTickets().get(codePosition).getBarCode(), codes.get(barcodeTypePosition), UIManager.getScreenWidthInt(), UIManager.getScreenWidthInt() / 3));
                btnQr.setBackgroundColor(getResources().getColor(R.color.section_header_color));
                btnBarcode.setBackgroundColor(getResources().getColor(R.color.background));
                btnPdf.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            case R.id.btn_pdf:
                barcodeTypePosition = 1;
                ivCode.setImageBitmap(encodeAsBitmap(program.getTickets().get(codePosition).getBarCode(), codes.get(barcodeTypePosition), UIManager.getScreenWidthInt(), UIManager.getScreenWidthInt() / 3));
                btnPdf.setBackgroundColor(getResources().getColor(R.color.section_header_color));
                btnQr.setBackgroundColor(getResources().getColor(R.color.background));
                btnBarcode.setBackgroundColor(getResources().getColor(R.color.background));
                break;
            case R.id.btn_barcode:
                barcodeTypePosition = 2;
                ivCode.setImageBitmap(encodeAsBitmap(program.getTickets().get(codePosition).getBarCode(), codes.get(barcodeTypePosition), UIManager.getScreenWidthInt(), UIManager.getScreenWidthInt() / 3));
                btnBarcode.setBackgroundColor(getResources().getColor(R.color.section_header_color));
                btnPdf.setBackgroundColor(getResources().getColor(R.color.background));
                btnQr.setBackgroundColor(getResources().getColor(R.color.background));
                break;
        }
    }
}
