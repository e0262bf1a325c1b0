/*
 * Keeps one shared USB serial link to a diagnostic adapter, recognised by three fixed
 * vendor/product id pairs. init and reconnected scan the attached drivers and ask for USB
 * permission when needed. They then open the port and report the outcome through usbConnCallback.
 * After a successful init, a SerialInputOutputManager runs on a single-thread executor, and its
 * listener pushes every received byte into queue for recvData. usbReceiver must be registered
 * through registetUsb for attach events and permission replies to trigger init again.
 */
package com.obvefen.gui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import cn.zenmerel.uartlib.WCHUARTManager;
import cn.zenmerel.uartlib.chipImpl.type.ChipType2;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.hoho.android.usbserial.driver.FtdiCustomSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.utils.HLog;
import com.obvefen.app.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UsbCom {

	/**
	 * usbInsert sets vciVersion: the first id pair maps to VCI_2, the other two to VCI_3.
	 */
	enum VCI_VERSION {VCI_2, VCI_3}
    /**
     * Created lazily by instance(); the constructor is private, so all callers share this object
     * and its port, queue and callback.
     */
    public static UsbCom usbCom = null;
	
	private final String TAG = UsbCom.class.getSimpleName();
    private UsbSerialPort sPort = null;
	private  Context context=null;
    private UsbManager mUsbManager;
    private UsbDeviceConnection connection;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private SerialInputOutputManager mSerialIoManager;
	
	public UsbSerialPort getsPort(){
		return sPort;
	}

    public void setsPort(UsbSerialPort sPort0){
    	Log.v("ComJni", "setsPort= "+sPort0);
    	this.sPort=sPort0;
	}

    public static UsbCom instance() {
		if(usbCom==null) {
			usbCom = new UsbCom();
		}
		return usbCom;
	}
    /**
     * Takes the application-wide context, which outlives any activity and is used for system
     * services and the receiver.
     */
    private UsbCom() {
		if (context == null) {
			context = LinyingApplication.instance;
		}
	}
	/**
	 * Receives one boxed Byte per byte from mListener on the executor thread; recvData and purge
	 * lock on it.
	 */
	private BlockingQueue queue=new LinkedBlockingQueue();
	private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Shows the system permission prompt and returns without waiting for the user.
	 */
	void requestUserPermission(UsbDevice device) {
		// The reply arrives in usbReceiver, which logs a denial and runs init again on a grant.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		mUsbManager.requestPermission(device, mPendingIntent);
	}

	/**
	 * Setting the field to null lets startIoManager create a fresh manager afterwards.
	 */
	void stopIoManager() {
		if (mSerialIoManager != null) {
			Log.i(TAG, "Stopping io manager ..");
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	/**
	 * Does nothing without a port or while a manager exists. The executor has one thread, so a new
	 * manager only runs once the previous task has returned.
	 */
	void startIoManager() {
		if (getsPort() != null) {
			Log.i(TAG, "Starting io manager ..");
			if (mSerialIoManager == null) {
				mSerialIoManager = new SerialInputOutputManager(getsPort(), mListener);
				mExecutor.submit(mSerialIoManager);
			}
		}
	}
	
	void onDeviceStateChange() {
	    stopIoManager();
	    startIoManager();
	}
	
	/**
	 * The port is cleared before closing, so other methods see no port even if close throws. With
	 * no port, this returns before connFaild, so the callback fires only when a port was actually
	 * held.
	 */
	public void close() {
		try {
			if (getsPort() == null) {
				return;
			}

			UsbSerialPort sPort0=getsPort();
			setsPort(null);
			sPort0.close(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (usbConnCallback != null) {
			usbConnCallback.connFaild();
		}
	}
	/**
	 * Remembers the last baud rate given to setParameters.
	 */
	int lastBaudRate=115200;
	/**
	 * Uses the argument only while lastBaudRate is still 115200. For example, after
	 * setParameters(9600), open(115200) configures 9600. Frames are 8 data bits, 1 stop bit and
	 * parity 0. Requires connection to have been opened by openDevice first.
	 */
	boolean open(int baudrate){
    	if(getsPort()==null){
    		Log.v("ComJni", "sPort ==null");
    		return false;
    	}
    	
		try {
			getsPort().open(connection);
			getsPort().setParameters(lastBaudRate!=115200?lastBaudRate:baudrate, 8, 1, 0);
			return true;
		} catch (IOException e) {
	    	Log.v("ComJni", "open",e);
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Records the rate so a later open reuses it, then raises RTS and blocks for 500 ms. Requires
	 * a port to be set.
	 */
	public void setParameters(int baud) throws IOException{
    	lastBaudRate=baud;
        getsPort().setParameters(baud, 8, 1, 0);
        getsPort().setRTS(true);
        SystemClock.sleep(500);
	}
	/**
	 * Must run before usbReceiver can react to detach, attach or permission broadcasts.
	 */
	public void registetUsb()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction("ACTION_USB_DEVICE_ATTACHED");
		filter.addAction(ACTION_USB_PERMISSION);
		context.registerReceiver(usbReceiver, filter);
	}
	
	/**
	 * Does nothing when no port is set.
	 */
	public void setRts(boolean rts) throws IOException{
		if(sPort!=null) {
			sPort.setRTS(rts);
		}
	}

	public UsbCom.VCI_VERSION vciVersion;
	/**
	 * check device attached
	 */
	public boolean usbInsert(){
		boolean ret=false;
		mUsbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		HashMap<String, UsbDevice> map=mUsbManager.getDeviceList();
		for(UsbDevice usbDevice:map.values()){
			if((usbDevice.getVendorId() == 0x403) &&(usbDevice.getProductId() == 0x6001)){
				ret=true;
				vciVersion= UsbCom.VCI_VERSION.VCI_2;
				Log.v("UsbCom", "usbInsert pid" );
			}
			if(usbDevice.getVendorId() == 0x483&&(usbDevice.getProductId() == 0x5710)){
				ret=true;
				vciVersion= UsbCom.VCI_VERSION.VCI_3;
				Log.v("UsbCom", "usbInsert pid3" );
			}

			if(usbDevice.getVendorId() == 0x1a86&&(usbDevice.getProductId() == 0x55d8)){
				ret=true;
				vciVersion= VCI_VERSION.VCI_3;
				Log.v("UsbCom", "usbInsert pid4" );
			}
		}
		return ret;
	}

	/**
	 * Uses the same driver scan as init, but returns a result and neither starts the IO manager
	 * nor calls connSuss. When permission is missing it returns false; a later grant runs init
	 * through usbReceiver.
	 */
	public boolean reconnected(){
		UsbSerialPort sPort=null;
		close();
		mUsbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		List<UsbSerialDriver> list=UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
		Log.v("UsbCom","driversize "+list.size());
		for(UsbSerialDriver p:list){
			List<UsbSerialPort> ports=p.getPorts();
			Log.v("UsbCom","getPorts "+ports.get(0).getDriver().getDevice().getVendorId()+" "+ports.get(0).getDriver().getDevice().getProductId());
			if(ports!=null&&ports.size()>0){
				// For this pair, the first D2xx device is also opened and stored in
				// FtdiCustomSerialPort's static fields. When D2xx lists no device, continue goes
				// on to the next driver, yet sPort keeps this port unless a later driver matches.
				if(ports.get(0).getDriver().getDevice().getVendorId()== 0x403 &&ports.get(0).getDriver().getDevice().getProductId() == 0x6001){
					sPort=ports.get(0);
					Log.v("UsbCom","find friver"+sPort);
					try {
						FtdiCustomSerialPort.instance=D2xxManager.getInstance(LinyingApplication.instance());
						D2xxManager d2xxManager= D2xxManager.getInstance(context) ;
						int devCount = d2xxManager.createDeviceInfoList(context);
						if (devCount == 0) {
							continue;
						}
						if (d2xxManager.getDeviceInfoListDetail(0) == null) {
							continue;
						}
						FT_Device ftDev = d2xxManager.openByIndex(context, 0);
						if (ftDev != null) {
							FtdiCustomSerialPort.ftDev=ftDev;
						}
					} catch (D2xxManager.D2xxException ex) {
						Log.v("UsbCom","find friver"+Log.getStackTraceString(ex));
						ex.printStackTrace();
					}
					break;
				}else if(ports.get(0).getDriver().getDevice().getVendorId() == 0x1a86&&ports.get(0).getDriver().getDevice().getProductId() == 0x55d8) {
					// The chip type is registered with the WCH library before the port is used.
					WCHUARTManager.getInstance().init(LinyingApplication.instance());
					WCHUARTManager.addNewHardwareAndChipType(0x1a86, 0x55d8, ChipType2.CHIP_CH9101UH);
					sPort = ports.get(0);
					break;
				}
				else if(ports.get(0).getDriver().getDevice().getVendorId()== 0x483&&ports.get(0).getDriver().getDevice().getProductId() == 0x5710){
					sPort=ports.get(0);
					break;
				}
			}
		}
		// Reached when none of the drivers matched any of the three pairs.
		if(sPort==null){
			if(usbConnCallback!=null){
				usbConnCallback.connFaild("no found usb devices");
			}
			return false;
		}
		UsbDevice device=sPort.getDriver().getDevice();
		if(!mUsbManager.hasPermission(device)){
			requestUserPermission(device);
			return false;
		}else{
			setsPort(sPort);
			connection = mUsbManager.openDevice(getsPort().getDriver().getDevice());
			if(connection==null){
				setsPort(null);
				if(usbConnCallback!=null){
					return false;
				}
			}
			return open(115200);
		}
	}
    /**
     * Closes any current port, then runs the full path: scan, permission check, openDevice, open
     * at 115200 (or the remembered rate) and start reading. Each failure reports connFaild; only
     * the complete path ends in connSuss. Without permission it only asks and returns, and the
     * grant broadcast calls init again.
     */
    public void init(){
    	UsbSerialPort sPort=null;
		close();
    	mUsbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
        List<UsbSerialDriver> list=UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
		Log.v("UsbCom","driversize "+list.size());
		for(UsbSerialDriver p:list){
        	List<UsbSerialPort> ports=p.getPorts();
			Log.v("UsbCom","getPorts "+ports.get(0).getDriver().getDevice().getVendorId()+" "+ports.get(0).getDriver().getDevice().getProductId());

        	if(ports!=null&&ports.size()>0){
        		if(ports.get(0).getDriver().getDevice().getVendorId()== 0x403 &&ports.get(0).getDriver().getDevice().getProductId() == 0x6001){
					sPort=ports.get(0);
					Log.v("UsbCom","find friver"+sPort);
					try {
						FtdiCustomSerialPort.instance=D2xxManager.getInstance(LinyingApplication.instance());
						   D2xxManager d2xxManager= D2xxManager.getInstance(context) ;
							int devCount = d2xxManager.createDeviceInfoList(context);
							if (devCount == 0) {
								continue;
							}
							if (d2xxManager.getDeviceInfoListDetail(0) == null) {
								continue;
							}
							FT_Device ftDev = d2xxManager.openByIndex(context, 0);
							if (ftDev != null) {
								FtdiCustomSerialPort.ftDev=ftDev;
							}
					} catch (D2xxManager.D2xxException ex) {
						Log.v("UsbCom","find friver"+Log.getStackTraceString(ex));
						ex.printStackTrace();
					}
					break;
				}else if(ports.get(0).getDriver().getDevice().getVendorId() == 0x1a86&&ports.get(0).getDriver().getDevice().getProductId() == 0x55d8) {
					WCHUARTManager.getInstance().init(LinyingApplication.instance());
					WCHUARTManager.addNewHardwareAndChipType(0x1a86, 0x55d8, ChipType2.CHIP_CH9101UH);
					sPort = ports.get(0);
					break;
				}
        		else if(ports.get(0).getDriver().getDevice().getVendorId()== 0x483&&ports.get(0).getDriver().getDevice().getProductId() == 0x5710){
        			sPort=ports.get(0);
        			break;
        		}
        	}
        }
		if(sPort==null){
			if(usbConnCallback!=null){
				usbConnCallback.connFaild("no found usb devices");
			}
			return;
		}
		UsbDevice device=sPort.getDriver().getDevice();
		if(!mUsbManager.hasPermission(device)){
			requestUserPermission(device);
		}else{
			setsPort(sPort);
			connection = mUsbManager.openDevice(getsPort().getDriver().getDevice());
			if(connection==null){
				setsPort(null);
				if(usbConnCallback!=null){
					usbConnCallback.connFaild();
				}
				return;
			}
		// open returns false on an IOException from open or setParameters.
		if(!open(115200)){
			if(usbConnCallback!=null){
				usbConnCallback.connFaild("openPort usb faild");
			}
			return;
		}

			// Stops any previous reader before starting a new one, so there is one reader per
			// opened port.
			onDeviceStateChange();

			if(usbConnCallback!=null){
				usbConnCallback.connSuss();
			}
	   }
	}
	/**
	 * Called on the executor thread; each byte is queued under the queue lock so recvData sees
	 * whole chunks. A run error is only logged and not sent to usbConnCallback.
	 */
	final SerialInputOutputManager.Listener mListener =	new SerialInputOutputManager.Listener() {
		@Override
		public void onRunError(Exception e) {
			e.printStackTrace();
			HLog.toI("USB数据线输出出错"+e.getMessage());
		}
		@Override
		public void onNewData(final byte[] data) {
			
		      synchronized(queue){
			      for(int i=0;i<data.length;i++){
			    	  queue.offer(data[i]);
			      }
		      }
		}
	};
	/**
	 * Returns null at once when there is no port or nothing queued; it never waits. Otherwise len
	 * is clipped to the queue size, so len 10 with 4 queued returns 4 bytes.
	 */
	public byte[] recvData(int len){
		if(getsPort()==null) {
			return null;
		}
		synchronized(queue){
			if(queue.isEmpty()){
				return null;
			}
			if(len>queue.size()){
				len=queue.size();
			}
			byte[] b=new byte[len];
			for(int i=0;i<b.length;i++){
				b[i]=(byte) queue.poll();
			}
			return b;
		}
	}

	/**
	 * Copies the offset..offset+len slice and writes it with a 2000 ms timeout. Returns the
	 * driver's count, or 0 when there is no port or the write throws.
	 */
	public int sendData(byte[] dat,int offset ,int len){
		if(getsPort()==null) {
			return 0;
		}
		int n = 0;
		byte[] b = new byte[len];
		System.arraycopy(dat, offset, b, 0, len);
		try {
			n = getsPort().write(b, 2000);
		} catch (Exception e) {
			LogUtils.logVci("sendData:" + Log.getStackTraceString(e));
			e.printStackTrace();
		}
		return n;
	}

	public int sendData(byte[] dat,int len){
		return sendData(dat,0,len);
	}

/**
 * A detach only notifies the callback and leaves the port as it is. An attach, or a granted
 * permission, runs init again; a denial is only logged.
 */
private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
			if(usbConnCallback!=null)
				usbConnCallback.connFaild("usb spigot pull out");
		}
		if (action.equals("ACTION_USB_DEVICE_ATTACHED")) {
			init();
		}
		if (ACTION_USB_PERMISSION.equals(action)) {
			synchronized (this) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (!intent.getBooleanExtra( UsbManager.EXTRA_PERMISSION_GRANTED,false)) {
					Log.d(TAG, "permission denied for device " + device);
				} else {
					init();
				}
			}
		}
	}
};
	/**
	 * Returns the number of bytes discarded.
	 */
	public int purge(){
		int len=queue.size();
		queue.clear();
		return len;
	}
	
	/**
	 * May be null; every call site checks it before use.
	 */
	public  UsbConnCallback usbConnCallback;
		public void setUsbConnCallback(UsbConnCallback usbConnCallback) {
		this.usbConnCallback = usbConnCallback;
	}
}
