/*
 * Emulates a card for an NFC reader, answering command APDUs with files whose bytes are extras of
 * the Intent that started the service. processCommandApdu dispatches on the header bytes. A file
 * select stores the file ID as hex in selectedFile, and a later read binary looks that ID up as an
 * extra key, so a select must come before a read.
 */
package com.obrevik.imp.communication.nfc.wallet;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obrevik.client.common.nfc.iso14443.APDUFactory;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ITWalletService extends HostApduService {

	public static final String LOGTAG = "Obrevik";

	/**
	 * Hex of the last selected file ID, which read binary uses as the extra key.
	 */
	String selectedFile;
	Intent intent;

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		Log.i(LOGTAG, "APDU:" + APDUFactory.bytesToHex(commandApdu));

		byte[] result;
		if (selectAidApdu(commandApdu)) {
			Log.i(LOGTAG, "Application selected");
			result = APDUFactory.hexToBytes("9000");
		} else if (selectFileApdu(commandApdu)) {
			// file ID: commandApdu[4] bytes starting at index 5
			selectedFile = APDUFactory.bytesToHex(Arrays.copyOfRange(commandApdu, 5, (commandApdu[4] & 0xFF) + 5));
			Log.i(LOGTAG, "File selected:" + selectedFile);
			result = APDUFactory.hexToBytes("9000");
		} else if (readBinaryApdu(commandApdu)) {
			Log.i(LOGTAG, "Read binary");
			byte[] data = readBinaryFile(selectedFile);
			if (data != null) {
				result = getResultAPDU(data, APDUFactory.hexToBytes("9000"));
				Log.i(LOGTAG, "Read binary result:" + APDUFactory.bytesToHex(result));
			} else {
				result = APDUFactory.hexToBytes("6A82");
			}
		} else {
			Log.i(LOGTAG, "Invalid command received");
			result = APDUFactory.hexToBytes("6900");
		}
		return result;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept so readBinaryFile can take file contents from its extras; while it is null every
		// read answers 6A82.
		this.intent = intent;
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean readBinaryApdu(byte[] commandApdu) {
		return (commandApdu.length >= 2 && commandApdu[0] == (byte) 0x00 && commandApdu[1] == (byte) 0xB0);
	}

	private boolean selectAidApdu(byte[] commandApdu) {
		return (commandApdu.length >= 3 && commandApdu[0] == (byte) 0x00 && commandApdu[1] == (byte) 0xA4 && commandApdu[2] == (byte) 0x04);
	}

	private boolean selectFileApdu(byte[] commandApdu) {
		// The Lc byte at index 4 is read unsigned and checked against the array length, so the
		// file ID copied from index 5 holds only bytes actually sent; for example 00 A4 00 0C 02
		// E1 04 has Lc 2 and length 7 and passes.
		return (commandApdu.length >= 5 && commandApdu[0] == (byte) 0x00 && commandApdu[1] == (byte) 0xA4 && commandApdu[2] == (byte) 0x00
				&& commandApdu.length >= (commandApdu[4] & 0xFF) + 5);
	}

	private byte[] readBinaryFile(String selectedFile) {
		if (intent != null && intent.hasExtra(selectedFile))
			return intent.getByteArrayExtra(selectedFile);
		else
			return null;
	}

	/**
	 * Builds the response as the file data followed by the two status bytes.
	 */
	private byte[] getResultAPDU(byte[] data, byte[] sw) {
		byte[] result = new byte[data.length + sw.length];
		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(sw, 0, result, data.length, sw.length);
		return result;
	}

	@Override
	public void onDeactivated(int reason) {
		Log.i(LOGTAG, "Deactivated: " + reason);
	}

}
