/*
 * Connects native code with the Java diagnosis service. The native side exposes two buffers, GUI
 * and COM, through the declared native methods. SendMessage and PostMessage read a GUI record
 * through getGUIData, choose a case from the type byte at index 2 and the subtype byte at index 3,
 * pull length-prefixed texts out of the record, and pass them to DiagService.mCallback; some cases
 * write a reply back with setGUIBuf. getGUIData only returns data after getGUIBuf succeeds, and it
 * hands back the rxGUIData field that genGUIBuf fills, so the two calls are expected in that
 * order. Serial-link calls such as sendData, readFrame and the baud-rate switch go through
 * DiagService.transfer.
 */
package com.obvefen.gui;

import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.briravo.utils.MGLog;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.HLog;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.utils.P7ZipApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ComJni {
	/**
	 * Single shared instance, created lazily by instance(); the constructor is private, so
	 * instance() is the only way to get one.
	 */
	public static ComJni comJni;
	/**
	 * Latest copy delivered through genGUIBuf; getGUIData returns this array directly rather than
	 * a copy.
	 */
	private byte[] rxGUIData = null;
	/**
	 * Latest copy delivered through genCOMBuf, returned as is by getCOMData.
	 */
	private byte[] rxCOMData = null;
	public String dpath= LinyingConfig.LOGPATH;
	private File logFile;
	/**
	 * Directory five levels above the executable path, with a trailing slash, as computed by
	 * setExePath; it is written out zero-terminated on a PARAM_GUI_ROOT_PATH message.
	 */
	private byte[] rootPath;

	/**
	 * Raw bytes of the path given to setExePath, returned by getExePath and used by the FORM_TITLE
	 * case to find menu.txt.
	 */
	private byte[] soPath;
	public String currentPath;
	private BlockingQueue queue=new LinkedBlockingQueue<byte[]>(40*1024);
	private byte[] sendHead=new byte[]{0x01};
	private byte[] reciveHead=new byte[]{0x02};
	/**
	 * Synchronized, so two threads calling at the same time cannot both see null and create two
	 * instances.
	 */
	public static synchronized ComJni instance() {
		if (comJni == null) {
			comJni = new ComJni();
		}
		return comJni;
	}

	private ComJni() {
		
	}

	public native void nativeSetup();

	public native boolean getGUIBuf(int offset, int len);

	public native boolean setGUIBuf(int offset, byte[] buffer, int len);

	public native boolean getCOMBuf(int offset, int len);

	public native boolean setCOMBuf(int offset, byte[] buffer, int len);

	/**
	 * Walks lead bytes and checks that each is followed by the right number of 10xxxxxx
	 * continuation bytes: 110xxxxx needs one, 1110xxxx two, 11110xxx three, and any other lead
	 * byte of 0x80 or more returns false. Example: C3 A9 gives i=0, 0xC3 is in 0xC0..0xDF, (0xA9 &
	 * 0xC0) == 0x80, so i becomes 2, the loop ends and the result is true. An empty buffer never
	 * enters the loop and returns true.
	 */
	public boolean isUTF8(byte[]pBuffer)
	{
		int i = 0;
		int nLen = pBuffer.length;
		boolean bAllAscii = true;
		while (i < nLen) {
			int nValue = byteToUnsignedInt(pBuffer[i]);
			
			// An ASCII byte that is not last just advances one position; bAllAscii stays true
			// until the first byte of 0x80 or more.
			if ( nValue < 0x80 ) {
				if ( i < nLen-1) {
					i++;
					continue;
				}
				// last byte reached: pure ASCII does not count as UTF-8
				return !bAllAscii;
			}
			else {
				bAllAscii = false;
				if ( nValue >= 0xC0 && nValue <0xE0) {
					// a sequence cut off at the end of the buffer is accepted
					if ( i >= nLen-1) {
						return true;
					}
					
					nValue = byteToUnsignedInt(pBuffer[i + 1]);
					if ( (nValue & 0xC0) == 0x80) {
						i+=2;
						continue;
					}
					else {
						return false;
					}
				}
				else if ( nValue >= 0xE0 && nValue < 0xF0) {
					// A three-byte sequence that starts in the last two positions counts as valid
					// without its continuation bytes being checked.
					if ( i >= (nLen-2) ) {
						return true;
					}
					
					nValue = byteToUnsignedInt(pBuffer[i + 1]);
					if ( (nValue & 0xC0) == 0x80) {
						nValue = byteToUnsignedInt(pBuffer[i + 2]);
						if ( (nValue & 0xC0) == 0x80 ){
							i+=3;
							continue;
						} else {
							return false;
						}
						
					} else {
						return false;
					}
				}
				else if ( nValue >= 0xF0 && nValue < 0xF8) {
					// A four-byte lead in the last three positions is accepted without checking
					// its continuation bytes, just as for the shorter forms.
					if ( i >= (nLen-3 )) {
						return true;
					}
					
					int nValue2 = byteToUnsignedInt(pBuffer[i + 1]);
					if ( (nValue2 & 0xC0) == 0x80) {
						nValue2 = byteToUnsignedInt(pBuffer[i + 2]);
						if ( (nValue2 & 0xC0) == 0x80 ){
							nValue2 = byteToUnsignedInt(pBuffer[i + 3]);
							if ( (nValue2 & 0xC0) == 0x80 ){
								i+=4;
								
								continue;
							} else {
								return false;
							}
							
						} else {
							return false;
						}
						
					} else {
						return false;
					}
				}
				
				else {
					return false;
				}
			}
		}

		return true;
	}
	/**
	 * Decodes with LinyingConfig.FILE_ECODING; if that charset is not supported, the exception is
	 * printed and "" is returned, so callers always get a non-null string.
	 */
	String bytes2Str(byte[] dat) {
		try {
			return new String(dat, LinyingConfig.FILE_ECODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unsigned big-endian 16-bit read of dat[pos] and dat[pos+1]; for example, bytes 0x01 0x2C
	 * give 256*1 + 44 = 300. It throws ArrayIndexOutOfBoundsException if pos+1 is past the end.
	 */
	int getOC16(byte[] dat, int pos) {
		return 256 * (dat[pos] & 0xff) + (dat[pos + 1] & 0xff);
	}

	/**
	 * Joins four bytes in big-endian order, with the last byte masked to 0..255; the callers cast
	 * the result to int.
	 */
	long getOC32(byte[] dat, int pos) {
		return ((long) (dat[pos]) << 24) | ((long) (dat[pos + 1]) << 16)
				| ((long) (dat[pos + 2]) << 8) | (dat[pos + 3] & 0xff);
	}

	String[] splitStr(String strings) {
		Log.v("", "splitStr " + strings);
		List<String> list = new ArrayList();
		int i = 0;
		while (!TextUtils.isEmpty(strings)) {
			i = strings.indexOf("@*@");
			if (i < 0) {
				break;
			}
			if (i == 0) {
				i += 3;
				strings = strings.substring(i);
				continue;
			}
			list.add(strings.substring(0, i));
			i += 3;
			strings = strings.substring(i);
		}
		// The text after the last separator is kept as the final element, unless nothing is left.
		if (!strings.equals("")) {
			list.add(strings);
		}
		String results[] = new String[list.size()];
		results = list.toArray(results);
		return results;
	}

	/**
	 * Reads the first four bytes as a little-endian int, unlike getOC16 and getOC32, which are
	 * big-endian; fewer than four bytes throws BufferUnderflowException.
	 */
	int bytesToInt(byte[] a)
	{
		return ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	public void createLogFile(String logname)
	{
	}
	/**
	 * Returns "" as long as logFile has not been assigned.
	 */
	public String getLogPath()
	{
		if (logFile == null) {
			return "";
		} else {
			return logFile.getAbsolutePath();
		}
	}

	/**
	 * Drops the last "/" and everything after it. When the only slash is at index 0, or there is
	 * no slash, the string comes back unchanged, so "/x" stays "/x" and repeated calls stop
	 * shrinking it.
	 */
	public String getLastPath(String parent)
	{
		int lastIndex = parent.lastIndexOf("/");
		if ( lastIndex <= 0)
			return parent;
		return parent.substring(0,lastIndex);
	}

	public void setCurrentPath(String path)
	{
		this.currentPath = path;
	}

	/**
	 * Removes five trailing path components. Example: "/a/b/c/d/e/f/lib.so" becomes
	 * "/a/b/c/d/e/f", then "/a/b/c/d/e", "/a/b/c/d", "/a/b/c" and "/a/b", and the stored root is
	 * "/a/b/". Both paths are stored as bytes in the platform default charset.
	 */
	public boolean setExePath(String path) {
		this.soPath = path.getBytes();
		String rootPath = path;
		for (int i = 0; i < 5; i++) {
			rootPath = getLastPath(rootPath);
		}
		rootPath = rootPath + "/";
		MGLog.d(rootPath);
		this.rootPath = rootPath.getBytes();
		return true;
	}

	/**
	 * Hands the command string to P7ZipApi.executeCommand and passes its int result back
	 * unchanged, logging the command and the result.
	 */
	int executeCommand(String cmdString) {
		MGLog.i("command:" + cmdString);
		int result = P7ZipApi.executeCommand(cmdString);
		MGLog.i("exact result:" + result);
		return result;
	}

	/**
	 * Trims whitespace before conversion; it throws NullPointerException if setCurrentPath has not
	 * been called yet.
	 */
	byte[] getCurrentPath(){
		return currentPath.trim().getBytes();
	}

	public void breakOffBluetooth(){
	}

	/**
	 * Discards pending data on the link. Both baud-rate handshake steps in SendMessage call this
	 * first, so stale bytes cannot be taken for the reply.
	 */
	public void PurgeComm(){

		try {
			DiagService.transfer.purge();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns false when DiagService.transfer is null or the remote call throws RemoteException;
	 * otherwise it returns the transfer's own result.
	 */
	public boolean setBaudRate(int baudrate){
		boolean result = false;
		try {
			if (DiagService.transfer!= null) {
				return DiagService.transfer.setBaudRate(baudrate);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Synchronized together with sendData on this instance, so a frame read and a send from
	 * different threads cannot overlap. Returns null when the remote call fails.
	 */
	public synchronized byte[] readFrame(int timeout){
		byte[] datagram= null;
		try {
			datagram = DiagService.transfer.readFrame(timeout);
		}  catch (RemoteException e) {
			e.printStackTrace();
		}
		return datagram;
	}
	/**
	 * Returns 0 if the remote call throws RemoteException; otherwise it returns the length
	 * reported by the transfer.
	 */
	public synchronized int sendData(byte[] cmd, int retlen) {
		int len = 0;
		try {
			len = DiagService.transfer.sendData(cmd, retlen);
		}  catch (RemoteException e) {
			e.printStackTrace();
		}
		return len;
	}
	/**
	 * Not synchronized, unlike readFrame and sendData; returns null when the remote call fails.
	 */
	public byte[] recvData(int retlen){
		byte[] buf = null;
		try {
			buf = DiagService.transfer.recvData(retlen);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return buf;
	}

	
	byte[] getExePath(){
		Log.v("", "GetAbsolutePath " + new String(soPath));
		return soPath;
	}
	

	/**
	 * Forwards to the callback when one is present and always returns 0, even when the callback
	 * throws.
	 */
	int MessageBox(String lpText, String lpCaption, long uType) {
		Log.d("GUI", String.format("MessageBox,%s,%s", lpText, lpCaption));
		try {
			if (DiagService.mCallback != null) {
				DiagService.mCallback.MessageBox(lpText, lpCaption, uType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Converts the message with bytes2Str before it crosses to the callback; it does nothing when
	 * no callback is registered.
	 */
	void MsgReflashProgress(byte[] msg) {
		if (DiagService.mCallback == null) {
			return;
		}
		try {
			DiagService.mCallback.MsgReflashProgress(bytes2Str(msg));
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on wParam. PARAM_GUI reads an 18-byte header and branches on type g[2] and
	 * subtype g[3]. Each branch returns 0 when the callback refuses or throws, and otherwise falls
	 * through to return 1. PARAM_COM pulls a COM frame, and PARAM_GUI_ROOT_PATH publishes
	 * rootPath. A GUI type with no branch, and any other wParam, also return 1.
	 */
	long SendMessage(long Msg, long wParam, long lParam) {
		HLog.toV(String.format(" wParam:0x%02x,lParam:0x%02x", wParam, lParam));
		Log.v("", "SendMessage"
				+ String.format(" wParam:0x%02x,lParam:0x%02x", wParam, lParam));
		if (wParam == DD.PARAM_GUI) {
			if (DiagService.mCallback == null) {
				return 0;
			}
			// The 18-byte header holds type and subtype at bytes 2 and 3, and most subtypes keep
			// 16-bit lengths from byte 4 on; larger fields are fetched later with separate
			// getGUIData calls at offsets computed from those lengths.
			byte[] g = getGUIData(0, 18);
			if (g == null) {
				return 0;
			}
			byte type = g[2];
			byte stype = g[3];

			Log.v("", "PARAM_GUI type=" + type + " stype" + stype);
			if (type == DD.FORM_GUI_OPEN) {
				try {
					if (!DiagService.mCallback.GuiOpen()) {
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else if (type == DD.FORM_GUI_CLOSE) {
				try {
					if (!DiagService.mCallback.GuiClose()) {
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else if (type == DD.FORM_QUIT) {
				try {
					if (!DiagService.mCallback.SendDiagnoseQuitMsg2Display()) {
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else if (type == 0x20) {
				try {
					if (!DiagService.mCallback.GetLowerMachineInformationInit(stype))
					{
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else if (type == DD.FORM_REFALSE_DATA_DOWNLOAD) {
				try {
					// Layout: a 4-byte length at 7, the file text at 11, a 4-byte group length at
					// 11+len, the group at 15+len, a 4-byte local length at 15+len+len4, and the
					// local text after it. Example: with len=3 and len4=2, the file is at 11..13,
					// the group at 18..19 and the local text from 24.
					int len = (int) getOC32(getGUIData(7, 4), 0);
					String sfile = bytes2Str(getGUIData(
							11, len));
					int len4 = (int) getOC32(getGUIData(
							11 + len, 4), 0);
					int pos = 15 + len;
					String sgroup = bytes2Str(getGUIData(
							pos, len4));
					int len5 = (int) getOC32(getGUIData(
							pos + len4, 4), 0);
					pos = 15 + len + 4 + len4;
					String slocal = bytes2Str(getGUIData(
							pos,len5));
					if (!DiagService.mCallback.ReflashDataDownload(sfile,
							sgroup, slocal)) {
						return 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			} else if (type == DD.FORM_MENU_EX) {
				if (stype == DD.FORM_MENU_EX_INIT) {
					try {
						// The 16-bit value at header offset 4 is passed to MenuExInit as is.
						int len = getOC16(g, 4);
						if (!DiagService.mCallback.MenuExInit(len)) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_MENU_EX_ADD) {
					// Two 16-bit lengths at 4 and 6. The first field, starting at 8, is decimal
					// text parsed as the user tag, and the second field follows it and is split on
					// "@*@". A non-numeric tag throws NumberFormatException here, outside the try
					// block, so it propagates to the caller.
					int menuExAddlen1 = getOC16(g, 4);
					int menuExAddlen2 = getOC16(g, 6);
					byte[] sl = getGUIData(8, menuExAddlen1);
					long usertag = 0;
					if (sl != null) {
						usertag = Long.parseLong(bytes2Str(sl));
					}
					sl = getGUIData(8 + menuExAddlen1, menuExAddlen2);
					String sl1 = "";
					if (sl != null) {
						sl1 = bytes2Str(sl);
					}
					try {
						String slist[] = splitStr(sl1);
						if (!DiagService.mCallback.MenuExAdd(slist, usertag))
						{
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_MENU_EX_SHOW) {
					try {
						if (!DiagService.mCallback.MenuExShow()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_MENU_CTRL) {
				if (stype == DD.FORM_MENU_CTRL_INIT) {
					try {
						if (!DiagService.mCallback.MenuCtrlInit()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_MENU_CTRL_ADD) {
					try {
						// The length at header offset 6 gives the size of a decimal state field
						// that starts at 18, just after the header. The state then chooses which
						// further lengths are read from offsets 8 onward and which callback gets
						// them.
						int menuCtrlAddlen2 = getOC16(g, 6);
						int state = Integer
								.parseInt(bytes2Str(getGUIData(18, menuCtrlAddlen2)));
						String slist11 = "";
						if (state == DD.FORM_MENU_CTRL_ADD_W1) {
							int menuAddlen1 = getOC16(g, 8);
							byte[] sltemp = getGUIData(18 + menuCtrlAddlen2,
									menuAddlen1);
							slist11 = bytes2Str(sltemp);
							if (!DiagService.mCallback.MenuCtrlAdd(slist11, state)) {
								return 0;
							}
						} else if (state == DD.FORM_MENU_CTRL_ADD_W2) {
							// Five 16-bit lengths at 8, 10, 12, 14 and 16 describe consecutive
							// fields after the state text: three decimal numbers, an "@*@" list of
							// decimal numbers and an "@*@" list of labels. Each field starts where
							// the previous one ends.
							int datalen1 = getOC16(g, 8);
							int datalen2 = getOC16(g, 10);
							int datalen3 = getOC16(g, 12);
							int menulen1 = getOC16(g, 14);
							int menulen2 = getOC16(g, 16);
							byte[] sldata = getGUIData(18 + menuCtrlAddlen2,
									datalen1);
							long datat = Long.parseLong(bytes2Str(sldata));
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1,
									datalen2);
							long datap = Long.parseLong(bytes2Str(sldata));
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1
									+ datalen2, datalen3);
							long datamax = Long.parseLong(bytes2Str(sldata));
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1
									+ datalen2 + datalen3, menulen1);
							String[] menutemp = splitStr(bytes2Str(sldata));
							long[] menu = new long[menutemp.length];
							for (int i = 0; i < menutemp.length; i++) {
								menu[i] = Long.parseLong(menutemp[i]);
							}
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1
									+ datalen2 + datalen3 + menulen1, menulen2);
							String[] slist = splitStr(bytes2Str(sldata));
							if (!DiagService.mCallback.MenuCtrlAdd1(datat, datap,datamax,menu,slist, state)) {
								return 0;
							}
						}  else if (state == DD.FORM_MENU_CTRL_ADD_W3) {
							// Three lengths at 8, 10 and 12: two decimal numbers, then an "@*@"
							// list, in that order after the state text.
							int datalen1 = getOC16(g, 8);
							int menulen1 = getOC16(g, 10);
							int menulen2 = getOC16(g, 12);
							byte[] sldata = getGUIData(18 + menuCtrlAddlen2,
									datalen1);
							long datat = Long.parseLong(bytes2Str(sldata));
							
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1,
									menulen1);
							long datap = Long.parseLong(bytes2Str(sldata));
							
							sldata = getGUIData(18 + menuCtrlAddlen2 + datalen1
									+ menulen1, menulen2);
							String slist = bytes2Str(sldata);
							if (!DiagService.mCallback.MenuCtrlAdd2(datat,datap, splitStr(slist), state)) {
								return 0;
							}
						}  else {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("", "" + Log.getStackTraceString(e));
						return 0;
					}
				} else if (stype == DD.FORM_MENU_CTRL_SHOW) {
					try {
						if (!DiagService.mCallback.MenuCtrlShow()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_DTC_MULTI) {
				if (stype == DD.FORM_DTC_MULTI_INIT) {
					// Byte 4 picks the variant and byte 5 is the count. In the list variant, count
					// bytes from offset 6 are copied into ints with sign extension, so 0xFF
					// becomes -1. A negative count throws when the array is created, and the catch
					// returns 0.
					byte dtcflagl = g[4];
					byte dtclen = g[5];
					try {
						if (dtcflagl == DD.FORM_DTC_MULTI_INIT_W0) {
							if (!DiagService.mCallback.DtcMultiInit(dtclen, null)) {
								return 0;
							}
						} else if (dtcflagl == DD.FORM_DTC_MULTI_INIT_W1) {
							byte g2[] = getGUIData(6, dtclen);
							int t[] = new int[dtclen];
							for (int i = 0; i < dtclen; i++) {
								t[i] = g2[i];
							}
							if (!DiagService.mCallback.DtcMultiInit(dtclen, t)) {
								return 0;
							}
						} else {
							Log.v("", "FORM_DTC_INIT_W");
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("", "FORM_DTC_INIT", e);
						return 0;
					}

				} else if (stype == DD.FORM_DTC_MULTI_ADD) {
					try {
						// A zero byte at header offset 5 selects the single-text callback and any
						// other value selects the two-text one; dtctype is only ever set to 1 or
						// 2.
						byte dtclen = g[5];
						int dtctype = 0;
						
						if (dtclen == 0) {
							dtctype = 1;
						} else {
							dtctype = 2;
						}
						if (dtctype == 0) {
							int datalen = getOC16(getGUIData(6, 2), 0);
							String dtcstate = bytes2Str(getGUIData(8, datalen));
							int datacode = Integer.parseInt(dtcstate);
							if (!DiagService.mCallback.DtcMultiAdd(datacode, dtclen)) {
								return 0;
							}
						} else if (dtctype == 1) {
							int datalen = getOC16(getGUIData(6, 2), 0);
							String dtccode = bytes2Str(getGUIData(8, datalen));
							
							if (!DiagService.mCallback.DtcMultiAdd1(dtccode, dtclen)) {
								return 0;
							}
						} else if (dtctype == 2) {
							// The code text starts at 8 with its length at 6. One byte is skipped,
							// a 2-byte state length follows at 8+len1+1, and the state text begins
							// at 8+len1+3.
							int datalen1 = getOC16(getGUIData(6, 2), 0);
							
							String dtccode = bytes2Str(getGUIData(8, datalen1));
							String dtcstate = bytes2Str(getGUIData(8 + datalen1 + 3,getOC16(getGUIData(8 + datalen1 + 1, 2), 0)));
							if (!DiagService.mCallback.DtcMultiAdd2(dtccode, dtcstate,dtclen)) {
								return 0;
							}
						} else {
							return 0;
						}

					} catch (Exception e) {
						Log.v("", "FORM_DTC_ADD", e);
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_DTC_MULTI_SHOW) {
					try {
						if (!DiagService.mCallback.DtcMulitShow()) {
							return 0;
						}
					} catch (Exception e) {
						Log.v("", "FORM_DTC_SHOW", e);
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_MENU) {
				if (stype == DD.FORM_MENU_INIT) {
					try {
						if (!DiagService.mCallback.MenuInit()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_MENU_ADD) {
					// The 16-bit length at 4 is followed by the menu text at 6. A failed read
					// gives "" rather than skipping the callback.
					int menulen = getOC16(g, 4);
					byte[] sl = getGUIData(6, menulen);
					String sl1 = "";
					if (sl != null) {
						sl1 = bytes2Str(sl);
					} else {
						sl1 = "";
					}
					try {
						if (!DiagService.mCallback.MenuAdd(sl1)) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_MENU_SHOW) {
					try {
						if (!DiagService.mCallback.MenuShow()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_DTC) {
				if (stype == DD.FORM_DTC_INIT) {
					try {
						// Byte 5 chooses the form. With 0, DtcInit is called. With 6, byte 6 and
						// the 16-bit value at 7 go to DtcInit1. Any other value returns 0.
						int fretype = g[5];
						byte s = 0;
						switch (fretype) {
						case 0:
							if (!DiagService.mCallback.DtcInit()) {
								return 0;
							}
							break;
						
						case 6:
							s = g[6];
							int dtcl = getOC16(g, 7);
							if (!DiagService.mCallback.DtcInit1(s, dtcl)) {
								return 0;
							}
							break;
						default:
							return 0;
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.v("", "FORM_DTC_INIT", e);
						return 0;
					}
				} else if (stype == DD.FORM_DTC_SHOW) {
					try {
						if (!DiagService.mCallback.DtcShow()) {
							return 0;
						}
					} catch (Exception e) {
						Log.v("", "FORM_DTC_SHOW", e);
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_DTC_ADD) {
					try {
						// Three length-prefixed texts. The first length is at 4 with its text at
						// 6. One byte is skipped, then the second length is at 6+len+1 and its
						// text at 6+len+3; the third length and text follow in the same pattern.
						// Example: len=5 puts the first text at 6..10 and the second length at
						// 12..13, and the second text starts at 14.
						int dtclen = getOC16(g, 4);
						byte byte0[] = getGUIData(6, dtclen);
						String s0 = "";
						if (byte0 != null) {
							s0 = bytes2Str(byte0);
						} else {
							s0 = "";
						}
						int dtclen1 = 0;
						String s1 = "";
						byte0 = getGUIData(6 + dtclen + 1, 2);
						if (byte0 != null) {
							dtclen1 = getOC16(byte0, 0);
							byte0 = getGUIData(6 + dtclen + 3, dtclen1);
							if (byte0 != null) {
								s1 = bytes2Str(byte0);
							}
						}
						String s2 = "";
						byte0 = getGUIData(6 + dtclen + 3 + dtclen1 + 1, 2);
						if (byte0 != null) {
							s2 = bytes2Str(getGUIData(6 + dtclen + 3
									+ dtclen1 + 3, getOC16(byte0, 0)));
						}
						// An empty or missing third text chooses the two-argument DtcAdd;
						// otherwise all three texts go to DtcAdd1.
						if (TextUtils.isEmpty(s2)) {
							if (!DiagService.mCallback.DtcAdd(s0, s1)) {
								return 0;
							}
						} else {
							if (!DiagService.mCallback.DtcAdd1(s0, s1, s2)) {
								return 0;
							}
						}
					} catch (Exception e) {
						Log.v("", "FORM_DTC_ADD", e);
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_DTC_ADD1) {
					try {
						int dtclen = getOC16(g, 4);
						byte byte0[] = getGUIData(6, dtclen);
						String s0 = "";
						if (byte0 != null) {
							s0 = bytes2Str(byte0);
						} else {
							s0 = "";
						}
						int dtclen1 = 0;
						String s1 = "";
						byte0 = getGUIData(6 + dtclen + 1, 2);
						if (byte0 != null) {
							dtclen1 = getOC16(byte0, 0);
							byte0 = getGUIData(6 + dtclen + 3, dtclen1);
							if (byte0 != null) {
								s1 = bytes2Str(byte0);
							}
						}
						String s2 = "";
						// In this subtype the third length is at 6+dtclen+2+dtclen1+1, and its
						// text starts two bytes later.
						byte0 = getGUIData(6 + dtclen + 2 + dtclen1 + 1, 2);
						if (byte0 != null) {
							byte0 = getGUIData(6 + dtclen + 2 + dtclen1 + 3,
									getOC16(byte0, 0));
							if (byte0 != null) {
								s2 = bytes2Str(byte0);
							}
						}
						if (!DiagService.mCallback.DtcAdd1(s0, s1, s2)) {
							return 0;
						}
					} catch (Exception e) {
						Log.v("", "FORM_DTC_ADD", e);
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_VER) {
				if (stype == DD.FORM_VER_INIT) {
					try {
						if (!DiagService.mCallback.VerInit()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_VER_ADD) {
					// Same two-text layout as the DTC entries: the length at 4, text at 6, one
					// skipped byte, the second length at 6+len+1, and the second text after it.
					int verlen = getOC16(g, 4);
					byte[] sl = getGUIData(6, verlen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					sl = getGUIData(6 + verlen + 1, 2);
					String s1 = "";
					if (sl != null) {
						sl = getGUIData(6 + verlen + 1 + 2, getOC16(sl, 0));
						if (sl != null) {
							s1 = bytes2Str(sl);
						}
					}
					try {
						if (!DiagService.mCallback.VerAdd(s0, s1)) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_VER_SHOW) {
					try {
						if (!DiagService.mCallback.VerShow()) {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_CDS_SELECT) {
				if (stype == DD.FORM_CDS_SELECT_INIT) {
					try {
						// Byte 5 selects the variant. bselect is true only when byte 6 equals 1.
						// The two richer variants take one or two extra bytes from offsets 7 and
						// 8.
						byte selectinitmenu = g[5];
						boolean bselect;

						if(g[6] != '\1') bselect = false;
						else bselect = true;

						if (selectinitmenu == DD.FORM_CDS_SELECT_INIT_W0) {
							if (!DiagService.mCallback.CdsSelectInit(bselect))
								return 0;
						} else if (selectinitmenu == DD.FORM_CDS_SELECT_INIT_W2) {
							byte weight = g[7];
							if (!DiagService.mCallback.CdsSelectInit1(bselect, weight))
								return 0;
						} else if (selectinitmenu == DD.FORM_CDS_SELECT_INIT_W3) {
							byte lower = g[7];
							byte upper = g[8];
							if (!DiagService.mCallback.CdsSelectInit2(bselect, lower, upper))
								return 0;
						} else {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SELECT_ADD) {
					int prolen = getOC16(g, 4);
					byte[] sl = getGUIData(6, prolen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					sl = getGUIData(6 + prolen + 1, 2);
					String s1 = "";
					if (sl != null) {
						sl = getGUIData(6 + prolen + 1 + 2, getOC16(sl, 0));
						if (sl != null) {
							s1 = bytes2Str(sl);
						}
					}
					try {
						if (!DiagService.mCallback.CdsSelectAdd(s0, s1))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SELECT_SHOW) {
					try {
						if (!DiagService.mCallback.CdsSelectShow())
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SELECT_GET_ITEM) {
					try {
						// The reply is written at GUI offset 0 as a one-byte count followed by the
						// bytes. A null result becomes the single byte 0. The count is cast to a
						// byte, so only its low eight bits are kept.
						byte[] btmp = DiagService.mCallback.CdsSelectGetItem();
						if (btmp == null) {
							btmp = new byte[1];
							btmp[0] = 0;
						} else {
							byte[] t = new byte[1 + btmp.length];
							t[0] = (byte) btmp.length;
							System.arraycopy(btmp, 0, t, 1, btmp.length);
							btmp = t;
						}
						setGUIBuf(0, btmp, btmp.length);
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_CDS_SHOW) {
				if (stype == DD.FORM_CDS_SHOW_INIT) {
					try {
						byte cdsitem = g[5];
						if (cdsitem == DD.FORM_CDS_SHOW_INIT_W0) {
							if (!DiagService.mCallback.CdsInit())
								return 0;
						} else if (cdsitem == DD.FORM_CDS_SHOW_INIT_W1) {
							byte vulnerable = g[6];
							if (!DiagService.mCallback.CdsInit1(vulnerable))
								return 0;
						} else {
							return 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SHOW_ADD1) {
					// Byte 4 is passed through as a flag. The first length is at 5 with its text
					// at 7, and here the second 2-byte length follows the first text directly at
					// 7+len, with no byte skipped.
					byte pecemb = g[4];
					int prolen = getOC16(g, 5);
					byte[] sl = getGUIData(7, prolen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					sl = getGUIData(7 + prolen, 2);
					String s1 = "";
					if (sl != null) {
						sl = getGUIData(7 + prolen + 2, getOC16(sl, 0));
						if (sl != null) {
							s1 = bytes2Str(sl);
						}
					}
					try {
						if (!DiagService.mCallback.CdsAdd1(pecemb, s0, s1))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SHOW_SHOW) {
					try {
						// The one-byte result of CdsShow is written back at GUI offset 0xfffe,
						// where the native side can read it.
						byte bRet = DiagService.mCallback.CdsShow();
						byte[] btmp = new byte[1];
						btmp[0] = bRet;
						setGUIBuf(0xfffe, btmp, 1);
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_CDS_SHOW_ADD2) {
					// A third text is read only when the second is present; with a missing second
					// text, both s1 and s2 stay "".
					int prolen = getOC16(g, 4);
					byte[] sl = getGUIData(6, prolen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					String s1 = "";
					String s2 = "";
					sl = getGUIData(6 + prolen + 1, 2);
					if (sl != null) {
						int prolen1 = getOC16(sl, 0);
						sl = getGUIData(6 + prolen + 3, prolen1);
						// the third text is only read when the second one is present
						if (sl != null) {
							s1 = bytes2Str(sl);
							sl = getGUIData(6 + prolen + 3 + prolen1 + 1, 2);
							if (sl != null) {
								sl = getGUIData(6 + prolen + 3 + prolen1 + 3, getOC16(sl, 0));
								if (sl != null) {
									s2 = bytes2Str(sl);
								}
							}
						}
					}
					try {
						if (!DiagService.mCallback.CdsAdd2(s0, s1, s2))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_ACT) {
				if (stype == DD.FORM_ACT_INIT) {
					try {
						if (!DiagService.mCallback.ActInit())
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_ACT_ADD) {
					int actlen = getOC16(g, 4);
					byte[] sl = getGUIData(6, actlen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					String s1 = "";
					String s2 = "";
					sl = getGUIData(6 + actlen + 1, 2);
					if (sl != null) {
						int actlen1 = getOC16(sl, 0);
						sl = getGUIData(6 + actlen + 3, actlen1);
						// the third text is only read when the second one is present
						if (sl != null) {
							s1 = bytes2Str(sl);
							sl = getGUIData(6 + actlen + 3 + actlen1 + 1, 2);
							if (sl != null) {
								sl = getGUIData(6 + actlen + 3 + actlen1 + 3, getOC16(sl, 0));
								if (sl != null) {
									s2 = bytes2Str(sl);
								}
							}
						}
					}
					try {
						if (!DiagService.mCallback.ActAdd(s0, s1, s2))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_ACT_ADD_PROMPT) {
					int actlen = getOC16(g, 4);
					byte[] sl = getGUIData(6, actlen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					try {
						if (!DiagService.mCallback.ActAddPrompt(s0))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_ACT_ADD_BUTTON) {
					byte actshowbutton = g[4];
					int actlen = getOC16(g, 5);
					byte[] sl = getGUIData(7, actlen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					try {
						if (!DiagService.mCallback.ActAddButton(s0, "",actshowbutton))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_ACT_SHOW) {
					try {
						// ActShow's one-byte result is written to GUI offset 65531.
						byte bRet = DiagService.mCallback.ActShow();
						byte[] btmp = new byte[1];
						btmp[0] = bRet;
						setGUIBuf(65531, btmp, 1);
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_LIST) {
				if (stype == DD.FORM_LIST_INIT) {
					try {
						if (!DiagService.mCallback.ListInit())
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_LIST_ADD) {
					int listlen = getOC16(g, 4);
					byte[] sl = getGUIData(6, listlen);
					String s0 = "";
					if (sl != null) {
						s0 = bytes2Str(sl);
					}
					sl = getGUIData(6 + listlen + 1, 2);
					String s1 = "";
					if (sl != null) {
						sl = getGUIData(6 + listlen + 1 + 2, getOC16(sl, 0));
						if (sl != null) {
							s1 = bytes2Str(sl);
						}
					}
					try {
						if (!DiagService.mCallback.Listadd(s0, s1))
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else if (stype == DD.FORM_LIST_SHOW) {
					try {
						if (!DiagService.mCallback.ListShow())
							return 0;
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} else if (type == DD.FORM_BAUD_RATE_CHANGE) {
				// Baud switch handshake. The new rate is 4 big-endian bytes at offset 7. A fixed
				// 11-byte request that carries those four bytes unchanged is sent, and a matching
				// 7-byte reply is awaited for 2000 ms. After that reply the local rate is changed
				// and a second exchange with a 1000 ms wait checks the link at the new rate. A
				// failure at either step writes to GUI offset 6 and returns 1.
				PurgeComm();
				byte[] baudBytes = getGUIData(7, 4);
				int baudrate = ByteBuffer.wrap(baudBytes).order(ByteOrder.BIG_ENDIAN).getInt();

				byte[] commands = new byte[]{(byte) 0xa5,(byte) 0xa5,0x00,0x06,(byte) 0xf1,0x01,baudBytes[0],baudBytes[1],baudBytes[2],baudBytes[3],(byte) 0x55};

				sendData(commands, commands.length);
				byte[] buf = readFrame(2000);
				// The reply must be at least 7 bytes and its first seven bytes must equal the
				// fixed pattern exactly; a null reply, a short reply or any differing byte counts
				// as failure.
				if (buf == null || buf.length < 7 || buf[0] != (byte) 0xa5||buf[1] != (byte) 0xa5||buf[2] != 0x00||buf[3] != 0x02||buf[4] != (byte) 0xf1||buf[5] != 0x00||buf[6] != 0x55) {
					if (buf != null && buf.length > 0) {
						LogUtils.logVci("" + SerialInputOutputManager.byteArrayToHexStr(buf));
					} else {
						LogUtils.logVci("");
					}
					setGUIBuf(6, new byte[] {}, 1);
					return 1;
				} else {
					PurgeComm();
					LogUtils.logVci("" + SerialInputOutputManager.byteArrayToHexStr(buf));
					if (null != DiagService.mCallback) {
						// The local rate is changed only when a callback is registered; the second
						// exchange runs either way.
						LogUtils.logVci("" + setBaudRate(baudrate));
					}
					PurgeComm();
					byte[] buffer = new byte[]{};
					sendData(buffer, 7);
					byte[] buf2 = readFrame(1000);

					if (buf2 == null || buf2.length < 7 || buf2[0] != (byte) 0xa5||buf2[1] != (byte) 0xa5||buf2[2] != 0x00||buf2[3] != 0x02||buf2[4] != (byte) 0xf1||buf2[5] != 0x00||buf2[6] != 0x55) {
						if (buf2 != null && buf2.length > 0) {
							LogUtils.logVci("" + SerialInputOutputManager.byteArrayToHexStr(buf2));
						} else {
							LogUtils.logVci("");
						}
						setGUIBuf(6, new byte[] {}, 1);
						return 1;
					} else {
						LogUtils.logVci("" + SerialInputOutputManager.byteArrayToHexStr(buf2));
						setGUIBuf(6, new byte[]{}, 1);
						LogUtils.logVci(baudrate + " " + "波特率通信成功 ");
						// After the second reply matches, the code pauses one second before
						// returning, to let the link settle at the new rate.
						SystemClock.sleep(1000);

					}
				}
			} else {
				return 1;
				
			}
			
			Log.d("GUI", FileUtils.bytesToHexStrings(g));
		} else if (wParam == DD.PARAM_COM) {

			Log.v("", "PARAM_COM");
			// The 2-byte length at COM offset 3 sets the size of a second read of len+5 bytes from
			// offset 0, which refreshes rxCOMData with the whole frame; the returned array is not
			// kept here.
			byte[] tread = getCOMData(3, 2);
			if (tread != null) {
				int len3 = getOC16(tread, 0);
				getCOMData(0, len3 + 5);
			}
		} else if (wParam == DD.PARAM_GUI_ROOT_PATH) {
			if (this.rootPath == null) {
				Log.d("ROOT_PATH", "get root path error!!!");
				return 0;
			} else {
				// Copies rootPath with one extra zero byte at the end, so the text written at GUI
				// offset 0 is zero-terminated.
				byte[] path = new byte[this.rootPath.length + 1];
				System.arraycopy(this.rootPath, 0, path, 0, this.rootPath.length);
				path[this.rootPath.length] = 0;
				setGUIBuf(0, path, path.length);
			}
		}
		return 1;
	}

	/**
	 * Same wParam scheme as SendMessage, for display-only requests that read the first 8 header
	 * bytes. A case that reaches its callback without an exception returns 1, including when no
	 * callback is registered. Exceptions in most cases fall through to the final return 0. Unknown
	 * GUI types and unknown wParams return 1.
	 */
	long PostMessage(long Msg, long wParam, long lParam) {
		if (wParam == DD.PARAM_GUI) {
			byte[] g = getGUIData(0, 8);
			byte[] sb;
			byte[] sb1;
			if (g == null) {
				return 0;
			}
			byte stype = g[3];
			byte type = g[2];
			String slocal = "";
			if (type == DD.FORM_MSG) {
				if (stype == 18) {
					// Subtype 18 uses a fixed layout inside a 65520-byte read: the caption length
					// at 4 with its text at 6, and the tip length at 2000 with its text at 2002.
					// The callback gets stype - 0x10, which is 2.
					g = getGUIData(0, 65520);
					int cap = getOC16(g, 4);
					int tip = getOC16(g, 2000);
					byte[] g1 = new byte[cap];
					System.arraycopy(g, 6, g1, 0, cap);
					byte[] ctip = new byte[tip];
					System.arraycopy(g, 2002, ctip, 0, tip);
					String scap = bytes2Str(g1);
					String stip = bytes2Str(ctip);
					
					try {
						if (DiagService.mCallback != null)
							DiagService.mCallback.MsgShowMessageImage(scap, stip, (byte) (stype - 0x10));
					} catch (Exception e) {
						Log.v("", "PostMessage", e);
						e.printStackTrace();
						return 0;
					}
					Log.v("", "PostMessage call MsgShowMessageImage "
							+ DiagService.mCallback);
					return 1;
				} else {
					int caplen = getOC16(g, 4);
					sb = getGUIData(6, caplen);
					if (sb != null) {
						slocal = bytes2Str(sb);
					} else {
						slocal = "";
					}
					// One byte after the caption is skipped, and the 4 bytes that follow are
					// assembled big-endian into a non-negative long; a failed read gives 0.
					sb = getGUIData(6 + caplen + 1, 4);
					long utype = sb == null ? 0 : (long) (sb[0] & 0xFF) << 24 | (sb[1] & 0xFF) << 16 | (sb[2] & 0xFF) << 8 | (sb[3] & 0xFF);
					
					try {
						if (DiagService.mCallback != null)
							DiagService.mCallback.MsgShowMessage(slocal, stype, utype);
						return 1;
					} catch (Exception e) {
						Log.v("", "PostMessage call MsgShowMessageImage " + e);
					}
				}
			} else if (type == DD.FORM_INPUT) {
				int caplen = getOC16(g, 4);
				sb = getGUIData(6, caplen);
				if (sb != null) {
					slocal = bytes2Str(sb);
				} else {
					slocal = "";
				}
				String sstip = "";
				// Tip, default value and label sit in fixed slots at 2000, 4000 and 6000. Each
				// slot has a 2-byte length followed by its text, and a failed read leaves that
				// text "".
				sb = getGUIData(2000, 2);
				if (sb != null) {
					sb1 = getGUIData(2002, getOC16(sb, 0));
					if (sb1 != null) {
						sstip = bytes2Str(sb1);
					}
				}
				sb = getGUIData(4000, 2);
				String sdefault = "";
				if (sb != null) {
					sb1 = getGUIData(4002, getOC16(sb, 0));
					if (sb1 != null) {
						sdefault = bytes2Str(sb1);
					}
				}
				sb = getGUIData(6000, 2);
				String sslabel = "";
				if (sb != null) {
					sb1 = getGUIData(6002, getOC16(sb, 0));
					if (sb1 != null) {
						sslabel = bytes2Str(sb1);
					}
				}
				try {
					if (DiagService.mCallback != null)
						DiagService.mCallback.MsgInputBox(slocal, sstip, stype, sdefault, sslabel);
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (g[2] == DD.FORM_TITLE) {

				// menu.txt is looked up in the directory of the path from setExePath; if that file
				// is missing, the message returns 0.
				File fpath = new File(new String(soPath));
				File file = new File(fpath.getParentFile().getAbsolutePath()
						+ "/menu.txt");
				if (file.exists() == false) {
					return 0;
				}
				if(g[3] == 3)
				try {
					
					// Bytes 4..7 are turned into a hex string and parsed as the id to match
					// against the second field of each line. On a match, the first field is
					// written at GUI offset 11. The loop ends at a match, at an empty line, or
					// when an exception occurs. Any Throwable is swallowed, and the method still
					// returns 1.
					byte[] tempbyte = Arrays.copyOfRange(g, 4, 8);
					long menumatchid = Long.parseLong(
							SerialInputOutputManager.byteArrayToHexStr(tempbyte), 16);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(file),
									""));
					String tempString = reader.readLine().replaceAll("\t", "");
					Log.v("", SerialInputOutputManager.byteArrayToHexStr(tempbyte));
					while (!TextUtils.isEmpty(tempString)) {
						tempString = tempString.trim().toUpperCase();
						String[] tempstrs = tempString.split("");
						if (tempstrs.length > 1) {
							long matchid = Long.parseLong(tempstrs[1], 16);
							Log.v("", Long.toHexString(menumatchid) + " matchid="
									+ Long.toHexString(matchid));
							if (menumatchid == matchid) {
								String s1 = tempString.split("")[0]
										.trim();
								byte[] bs1 = s1.getBytes("");
								Log.v("", "FORM_TITLE find  " + s1);
								setGUIBuf(11, bs1, bs1.length);
								setGUIBuf(8, new byte[] {}, 1);
								break;
							}
						}
						tempString = reader.readLine().replaceAll("\t", "");

					}
					
					reader.close();
				} catch (Throwable ex) {

				}
				
				Log.v("", "FORM_TITLE " + g[3]);
				return 1;

			} else if (g[2] == DD.FORM_FILEDIALOG) {
				int caplen = getOC16(g, 4);
				sb = getGUIData(6, caplen);
				if (sb != null) {
					slocal = bytes2Str(sb);
				} else {
					slocal = "";
				}
				// The file-name length is at 1000 and the name at 1002. Backslashes are turned
				// into forward slashes. Any stype above zero sets the dialog flag.
				sb = getGUIData(1002, getOC16(getGUIData(1000, 2), 0));
				String sfile = "";
				if (sb != null) {
					sfile = bytes2Str(sb);
					sfile = sfile.replace('\\', '/');
				}
				boolean sdlg = stype > 0;
				try {
					if (DiagService.mCallback != null){
						DiagService.mCallback.FileDialog(sdlg, slocal, sfile);
						MGLog.d(sfile);
					}
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return 1;
			}
		} else if (wParam == DD.MSG_WAIT_WINDOW_CLOSE) {
			Log.d("GUI", String.format("PostMessage,MSG_WAIT_WINDOW_CLOSE"));
			try {
				if (DiagService.mCallback != null)
					DiagService.mCallback.CloseDialogWait();
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (wParam == DD.PARAM_GUI_TASK_ID_BEGIN) {
			Log.d("GUI", String.format(
					"PostMessage,PARAM_GUI_TASK_ID_BEGIN:%d", lParam));
			try {
				if (DiagService.mCallback != null)
					DiagService.mCallback.TaskStatus(true);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (wParam == DD.PARAM_GUI_TASK_ID_END) {
			Log.d("GUI",
					String.format("PostMessage,PARAM_GUI_TASK_ID_END:%d",
							lParam));
			try {
				if (DiagService.mCallback != null)
					DiagService.mCallback.TaskStatus(false);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return 1;
		}
		return 0;
	}
	
	int test(String dbgMsg) {
		Log.d("DEBUG", dbgMsg);
		return 0;
	}

	void getvalue(byte[] c, int count) {
		Log.d("123", "" + c.toString());
	}
	/**
	 * Returns null when the native read reports failure. Otherwise it returns the shared rxGUIData
	 * array. genGUIBuf replaces that field with a fresh array on each call, so an array returned
	 * earlier keeps its contents.
	 */
	byte[] getGUIData(int offset, int len) {
		if (!getGUIBuf(offset, len))
			return null;
		return rxGUIData;
	}

	/**
	 * Same contract as getGUIData, but for the COM buffer and rxCOMData.
	 */
	byte[] getCOMData(int offset, int len) {
		if (!getCOMBuf(offset, len))
			return null;
		return rxCOMData;
	}

	
	public boolean setTaskID(long taskID) {
		Log.v("", "gettaskid "
				+ String.format("", taskID));
		return setGUIBuf(0, new byte[]{}, 8);
	}

	/**
	 * Stores a new copy of the data, so later changes to the caller's array do not reach
	 * rxGUIData; it always returns true.
	 */
	boolean genGUIBuf(byte[] data) {
		rxGUIData = new byte[data.length];
		System.arraycopy(data, 0, rxGUIData, 0, data.length);
		return true;
	}

	/**
	 * Copies into a new rxCOMData array and always returns true.
	 */
	boolean genCOMBuf(byte[] data) {
		rxCOMData = new byte[data.length];
		System.arraycopy(data, 0, rxCOMData, 0, data.length);
		return true;
	}

	/**
	 * Returns 0 when no callback is registered; a RemoteException is rethrown unchecked instead of
	 * being swallowed like in the other callback wrappers.
	 */
	public int getProductType() {
		if (DiagService.mCallback != null) {
			try {

				return DiagService.mCallback.getProductType();
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		} else
			return 0;
	}

	public String getProductTypeStr() {
		return String.format("", getProductType());
	}

	public void logdiag(String info) {
		LogUtils.logDiag(info);
	}
	
	/**
	 * Returns 2 when the transfer call throws anything, including when DiagService.transfer is
	 * null.
	 */
	public int IsWiredOrBluetooth() {
		int isBluetooth = 2;
		try {
			isBluetooth = DiagService.transfer.IsWiredOrBluetooth();
		} catch (Throwable th) {

		}
		Log.v("", "IsWiredOrBluetooth " + isBluetooth);
		return isBluetooth;
	}
	public void LoadVdiStatusCallBack(boolean bHit) {
		try {
			if(DiagService.mCallback != null){
				DiagService.mCallback.LoadVdiStatus(bHit);
				Log.v("", "LoadVdiStatus " + bHit + " " + DiagService.mCallback);
			}
		} catch (RemoteException e) {
			Log.v("", "LoadVdiStatus ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Gives the byte's unsigned value from 0 to 255, because 0x00 << 24 adds nothing to data &
	 * 0xff; for example, (byte) 0xC3 gives 195.
	 */
	public static int byteToUnsignedInt(byte data) {
		return 0x00 << 24 | data & 0xff;
	}

	/**
	 * The len argument is ignored, and the whole array is decoded with bytes2Str.
	 */
	void logNet(boolean IsRequest, byte[] str, int len){
		if(IsRequest)
			LogUtils.logNet("request:" + bytes2Str(str));
		else
			LogUtils.logNet("response:" + bytes2Str(str));
	}

	void logC(String str, String tips){
		HLog.toIsd(tips + " : " + str);
	}

	/**
	 * Both inputs are decoded with FILE_ECODING. The callback's string result goes back as
	 * platform-default bytes. Any Throwable, including a missing callback, gives an empty array.
	 */
	byte[] ReflashDataDownload(byte[] strKeyWord, byte[] strFilePath) {
		try {
			String path = new String(strFilePath,LinyingConfig.FILE_ECODING);
			String keyword = new String(strKeyWord,LinyingConfig.FILE_ECODING);
			return DiagService.mCallback.ReflashDataDownload2(keyword,path).getBytes();
		} catch (Throwable e) {
			Log.v("", "ReflashDataDownload ", e);
		}
		return "".getBytes();
	}
	/**
	 * Decodes both paths as UTF-8. It returns 118 when no callback is registered or when decoding
	 * or the remote call fails.
	 */
	byte FileHandleFinish(byte[] strLocalPath, byte[] strFilePath) {
		try {
			if (DiagService.mCallback != null) {
				byte bRet = DiagService.mCallback.FileHandleFinish2(new String(strLocalPath,"UTF-8"), new String(strFilePath,"UTF-8"));
				Log.v("NeedSupport", "FileHandleFinish " + strLocalPath + " " + strFilePath + " " + bRet);
				return bRet;
			}
		} catch (UnsupportedEncodingException ex ) {
			Log.v("NeedSupport", "UnsupportedEncodingException " + strLocalPath + " " + strFilePath);
		} catch (RemoteException ex) {
			Log.v("NeedSupport", "RemoteException " + strLocalPath + " " + strFilePath);
		}
		return 118;
	}

	/**
	 * Re-encodes UTF-8 input into FILE_ECODING and returns null if either charset step throws.
	 */
	byte[] utf2gbk(byte[] data){
		byte[] result = null;
		try{
			result = new String(data,"UTF-8").getBytes(LinyingConfig.FILE_ECODING);
		}catch (Throwable e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Converts FILE_ECODING input into UTF-8 and returns null if either charset step throws.
	 */
	byte[] gbk2utf(byte[] data){
		byte[] result = null;
		try{
			result = new String(data,LinyingConfig.FILE_ECODING).getBytes("UTF-8");
		}catch (Throwable e){
			e.printStackTrace();
		}
		return result;
	}
}
