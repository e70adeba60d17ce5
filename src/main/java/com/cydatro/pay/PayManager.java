/*
 * Static bridge between native game code and Android: native code calls these string-returning
 * methods and gets back flags such as "1"/"0", and payment outcomes go back to it through the
 * native callbacks. init must run first, because it stores the Activity that most methods
 * dereference and creates the GPay object that payment, banner and interstitial calls delegate to.
 * For a payment, pay stores the order fields in static state; checkPay then posts them, with a
 * natively computed encode value, to the server's notifyCharge endpoint on a timer thread and
 * reports the answer through notifyPayOver. Other helpers report device facts, download and
 * install APKs through Handlers bound to the thread that loads this class, copy music files into
 * internal storage, and show a full-screen WebView whose outcome is kept in webState.
 */
package com.cydatro.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sinyuee.modules.net.Connect2CS;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PayManager {
	/**
	 * Reads the static activity, so init must have run; the Context overload it forwards to
	 * returns null.
	 */
	public static String getDeviceInfo() {
		return getDeviceInfo(activity);
	}

	public static String getDeviceInfo(Context context) {
		return null;
	}
	
	/**
	 * 获取无线网卡MAC
	 * @param context
	 * @return
	 */
	public static String getMac(Context context) {
		// Null context yields an empty string rather than null, so callers can test the result
		// with isEmpty.
		String strMacAddr = "";
		if(context == null){
			return strMacAddr;
		}
		// 获取mac地址
		if (Build.VERSION.SDK_INT < 23) {
			// Below API 23 only WifiManager is asked; on newer versions it is the fallback when
			// the interface scan returns null or an empty string.
			strMacAddr = getMacBySystemInterface(context);
		} else {
			strMacAddr = getMacByJavaAPI();
			if (TextUtils.isEmpty(strMacAddr)) {
				strMacAddr = getMacBySystemInterface(context);
			}
		}
		return strMacAddr;
	}

	/**
	 * 在Android 6.0及以上的情况下，通过JavaAPI获取Mac地址（取第一个wlan0或eth0网卡）
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getMacByJavaAPI() {
		String strMacAddr = null;
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			while (all.hasMoreElements()) {
				NetworkInterface nif = all.nextElement();
				// Only interfaces named wlan0 or eth0 are considered, and whichever of them the
				// enumeration yields first decides the result.
				if (!"wlan0".equals(nif.getName()) && !"eth0".equals(nif.getName())) {
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes != null && macBytes.length != 0) {
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Formatter prints a negative byte as its unsigned value, so bytes 0x0A
						// and 0xFF become "0A:FF:".
						res1.append(String.format("%02X:", b));
					}
					if (res1.length() > 0) {
						// Drops the trailing colon before lowercasing, turning "0A:FF:" into
						// "0a:ff".
						res1.deleteCharAt(res1.length() - 1);
					}
					strMacAddr = res1.toString().toLowerCase(Locale.getDefault());
				}
				// Returns after the first matching interface even when its hardware address was
				// null or empty, so a second wlan0/eth0 entry is never examined.
				return strMacAddr;
			}
		} catch (Throwable e) {
		}
		// Reached when no interface matched or the scan threw; any Throwable is swallowed and null
		// comes back.
		return strMacAddr;
	}

	/**
	 * 通过WifiManager获取wifi网卡的MAC地址，需要ACCESS_WIFI_STATE权限
	 * @param context
	 * @return
	 */
	public static String getMacBySystemInterface(Context context) {
		// 传入参数不能为空
		if(context == null){
			return "";
		}
		
		// 通过WifiManager获取
		String strMacAddr = "";
		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Without ACCESS_WIFI_STATE the empty string is returned and WifiManager is not
			// queried; any exception also leaves the value as it was.
			if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				strMacAddr = wifiInfo.getMacAddress();
			}
		} catch (Throwable e) {
		}
		return strMacAddr;
	}
	
	/**
	 * 检测是否拥有权限： Android6.0及以上的版本
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean result = false;
		if(context == null){
			return result;
		}
		// From API 23 the runtime grant state is read through Context.checkSelfPermission, called
		// reflectively; any reflection failure counts as not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission", String.class);
				int rest = (Integer) method.invoke(context, permission);
				if (rest == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} catch (Throwable e) {
				result = false;
			}
		} else {
			// Before API 23 the grant is checked against this app's own package name through
			// PackageManager.
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Set by init; almost every static method here dereferences it, so it must be non-null before
	 * they run.
	 */
	public static Activity activity;
	
	/**
	 * payUrl is set by showWeb; the other pay fields are written by pay and read later by
	 * checkPay's timer thread, so pay must come before checkPay.
	 */
	public static String payUrl;
	public static String payOrder;
	public static String payAddr;
	public static String payDevice;
	public static int payPid;
	public static int payUserId;
	
	/**
	 * Overlay views created by showWeb on the UI thread and detached by removeWebView.
	 */
	public static ImageButton backButton;
	public static FrameLayout m_webLayout;
	public static WebView m_webView;
	public static RelativeLayout topLayout;
	
	public static String getRoot() {
		if(isRoot()){
			return "1";
		}else{
			return "0";
		}
	}

	public static String downloadUrl;
	public static String updateApkUrl;
	public static String fileApkPath;
	
	/**
	 * Handler built without a Looper, so it binds to the thread that loads this class; message 0
	 * downloads without the final flag and message 1 with it, both using updateApkUrl and
	 * fileApkPath as they are at handling time.
	 */
	public static Handler handlerUpdateApk = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			if(msg.what ==0)
			{
				new DownloadHelp(activity, updateApkUrl, fileApkPath, false)
				.execute(updateApkUrl);
			}else if(msg.what ==1)
			{
				new DownloadHelp(activity, updateApkUrl, fileApkPath, true)
				.execute(updateApkUrl);
			}
		}
	};
	
	/**
	 * Returns null at once; the download starts later when the handler processes the message.
	 */
	public static String downloadApk(String url) {
		updateApkUrl = url;
		handlerUpdateApk.sendEmptyMessage(0);
		return null;
	}
	public static String downloadInstallApk(String url) {
		updateApkUrl = url;
		handlerUpdateApk.sendEmptyMessage(1);
		return null;
	}

	public static String isWifi() {
		boolean isWifi = DownloadHelp.isWifi(activity);
		if(isWifi){
			return "1";
		}else{
			return "0";
		}
	}

	/**
	 * Installs whatever file fileApkPath names, and isFileExit sets that path, so it should be
	 * called first.
	 */
	public static String installApk(String isMust) {
		boolean mustInstall = true;
		DownloadHelp.installApp(mustInstall, fileApkPath, activity); 
		return "0";
	}

	/**
	 * Besides answering "1" or "0", this remembers the path for the later download and install
	 * calls.
	 */
	public static String isFileExit(String fileApkPathName) {
		fileApkPath = fileApkPathName;
		if(DownloadHelp.fileIsExists(fileApkPath)){
			return "1";
		}else{
			return "0";
		}
	}
	/**
	 * Device counts as rooted when an su binary exists at either standard location and its listing
	 * shows it as executable.
	 */
	public static boolean isRoot() {
		String binPath = "/system/bin/su";
		String xBinPath = "/system/xbin/su";
		if (new File(binPath).exists() && isExecutable(binPath))
			return true;
		if (new File(xBinPath).exists() && isExecutable(xBinPath))
			return true;
		return false;
	}
	public static boolean isExecutable(String filePath) {

		Process p = null;
		try {
			p = Runtime.getRuntime().exec("ls -l " + filePath);
			// 获取返回内容
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String str = in.readLine();
			if (str != null && str.length() >= 4) {
				// In an ls -l mode string such as "-rwsr-xr-x", index 3 is the owner execute bit;
				// 's' (setuid) or 'x' both return true.
				char flag = str.charAt(3);
				if (flag == 's' || flag == 'x')
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				// The listing process is destroyed in finally so it does not outlive the check,
				// even after an IOException.
				p.destroy();
			}
		}
		return false;
	}

	//手机设备内存数值
	public static int getAppMemory() {
		return 0;
	}

	//获取手机的总内存
	public static String getMemory() {
		try {
			//系统内存信息文件
			String file = "/proc/meminfo";
			// Reads /proc/meminfo line by line until the MemTotal line, which is the first of its
			// kind in that file.
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
			String str = null;
			//开始读取该文件的信息
			while ((str = bufferedReader.readLine()) != null) {
				if(str.contains("MemTotal")){
					break;
				}
			}
			bufferedReader.close();
			//取出MemTotal行中以空白分隔的第二项，即RAM大小数值
			int ramSize = Integer.valueOf(str.split("\\s+")[1]);
			return "" + ramSize;
        } catch (IOException e) {  
            e.printStackTrace();
            // I/O failure while reading meminfo is reported to the caller as "0".
            return "0";
        }	
	}
	
	/**
	 * 写入文件
	 * @param writestr 要写入的内容
	 * @throws IOException
	 */
	public void writeDeviceInfo(String writestr) throws IOException  
	{   
		//写数据到手机内存  
	    String path = "data/data/metalsolider/deviceinfo.txt";  //输入保存地址
	    // Opening without append replaces any previous contents; bytes use the platform default
	    // charset, and exceptions propagate to the caller.
	    FileOutputStream fout = new FileOutputStream(path);  
	    byte [] bytes = writestr.getBytes();  
	    int bytesum = bytes.length;  //所有需要写入的字节数  
	    fout.write(bytes,0,bytesum);  
	    fout.close();  
	}    
	
	//该方法从手机内存中读入文件 
	public void readDeviceInfo() { 
		//读取手机内存数据 
		try{ 
        String path = "data/data/metalsolider/deviceinfo.txt";  //用双引号输入读取地址
		FileInputStream fin = new FileInputStream(path); 
		// Sizes the buffer from available() and reads once; errors are only printed.
		int length = fin.available(); 
		byte [] buffer = new byte[length]; 
		fin.read(buffer);    
		String res = new String(buffer); 
		fin.close(); } 
		catch(FileNotFoundException e) 
		{ e.printStackTrace(); 
		} 
		catch(IOException e){ 
			e.printStackTrace(); 

		} 
		} 

	public static String getMarket() {
		try {
			// Opens a market search for the game's package; if no app handles the market scheme
			// the exception is caught and a toast shown instead.
			Uri uri = Uri.parse("market://search?q=com.cydatro.metalsolider");
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(activity, "您的手机没有安装Android应用市场",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return "0";
	}

	public static GPay gpay;

	public static void init(Activity act) {
		activity = act;
		// Call order matters: activity and gpay must be set here before pay, banner, download or
		// web methods are used.
		gpay = new GPay(act);
	}
	
	public static String shareTitle;
	public static String shareText;
	public static String shareImageId = "100";
	
	public static Handler handlerShare = new Handler() {};
	
	public static String showShare(String title , String content , String imageid) {
		return "";
	}

	public static String getSP() {
		// getSP(Context) returns SP_YD, so this yields "1".
		return getSP(activity) + "";
	}
	
	public static int getSP(Context context){
		return SP_YD;
	}

	/**
	 * Payment channel codes; checkPay passes Pay_TypeWeb as the third argument of notifyPayOver.
	 */
	public final static int Pay_TypeYD = 0x01;
	public final static int Pay_TypeDX = 0x02;
	public final static int Pay_TypeLT = 0x03;
	public final static int Pay_TypeMM = 0x04;
	public final static int Pay_TypeThird = 0x05;
	public final static int Pay_TypeApple = 0x06;
	public final static int Pay_TypeWeb = 0x07;

	/**
	 * Carrier codes reported by getSP.
	 */
	public final static int SP_YD = 0x01;
	public final static int SP_DX = 0x02;
	public final static int SP_LT = 0x03;

	public static int sp = 0;

	public static void pay(int id, int pid, String device, String addr, String order) {
		payUserId = id;
		payPid = pid;
		payDevice = device;
		payAddr = addr;
		// All five values are stored before delegating because checkPay later reads them from
		// these fields; GPay itself receives only id, pid and device.
		payOrder = order;
		gpay.pay(id, pid, device);
	}

	public static void checkPay(final int type, final String other) {
		// A Timer with zero delay runs the HTTP post off the calling thread; the native callback
		// is invoked from that timer thread.
		new Timer().schedule(new TimerTask() {
			public void run() {
				String source = getSourceId();
				
				Connect2CS cs = new Connect2CS();
				cs.addParam("id", payUserId);
				cs.addParam("sid", payDevice);
				cs.addParam("order", payOrder);
				cs.addParam("source", source);
				cs.addParam("type", payPid);
				cs.addParam("other", other);
				
				// The encode parameter is produced natively from the caller's other value and the
				// source id, so both must match what the server expects.
				cs.addParam("encode", encodeNet(other, source));
				// payAddr must already end so that "notifyCharge" can be appended directly to form
				// the endpoint.
				String result = cs.post2(payAddr + "notifyCharge");
				System.out.println("服务器回调结果：" + result);
				// A server answer of "0" reports result 2 and anything else reports 1, with the
				// caller's type as the id argument.
				if (result.equals("0")) {
					notifyPayOver(2, type, Pay_TypeWeb);
				} else {
					notifyPayOver(1, type, Pay_TypeWeb);
				}
			}
		}, 0);
	}
	
	public static String showBanner() {
		gpay.showBanner();
		// Returns the literal "nil" to the native side.
		return "nil";
	}
	
	public static String hideBanner() {
		gpay.closeBanner();
		return "nil";
	}
	
	public static String requestFull() {
		gpay.requestInter();
		return "nil";
	}
	
	public static String showFull() {
		gpay.showInter();
		return "nil";
	}

	@SuppressLint("NewApi")
	public static Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Runs on the handler's thread; downloads downloadUrl through the system
			// DownloadManager into the public Downloads folder, titled with the app label or
			// "update".
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);  
			DownloadManager.Request request =  new DownloadManager.Request(Uri.parse(downloadUrl));
			String appName = "update";
			try {
				PackageManager packageManager = activity.getApplicationContext().getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
				appName = (String)packageManager.getApplicationLabel(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
			}
			request.setTitle(appName); 
			// The timestamp makes each file name unique, and the final variable lets the receiver
			// rebuild the same path when the download ends.
			final String apkName = activity.getPackageName() + System.currentTimeMillis() + ".apk";
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			
			request.setMimeType("application/vnd.android.package-archive");  
	
			//在通知栏中显示  
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  
	  
			final long downloadId = downloadManager.enqueue(request); 
	        // 设置过滤器
	        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// 注册广播接收者，监听下载状态
	        receiver = new BroadcastReceiver() {
				@SuppressLint("NewApi")
				@Override
				public void onReceive(Context context, Intent intent) {
					// 获取下载的文件id
					long completedDownloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// Completion broadcasts for other downloads are ignored and the receiver stays
					// registered.
					if (downloadId == completedDownloadId) {
						 activity.unregisterReceiver(this);
						 // The static field is cleared only if it still points here, since a later
						 // download may already have replaced it with a newer receiver.
						 if (receiver == this) receiver = null;
						 Intent install = new Intent(Intent.ACTION_VIEW);
						 install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName);
						 Uri uri = Uri.fromFile(file);
						 // Starts the system package installer on the downloaded file through a
						 // file Uri.
						 install.setDataAndType(uri,
			                        "application/vnd.android.package-archive");
			             activity.startActivity(install);
			             Toast.makeText(activity, "下载完成，开始?",Toast.LENGTH_SHORT).show();   
					}
				}
	        };
			activity.registerReceiver(receiver, intentFilter);
	        Toast.makeText(activity, "\ufffd?\u59cb\u4e0b\ufffd?...",Toast.LENGTH_SHORT).show();   
		}
		
	};
	
	/**
	 * Receiver for the most recent pending download; releaseDownload unregisters it if set.
	 */
	public static BroadcastReceiver receiver;

	public static String download(String url) {
		downloadUrl = url;
		Log.d("downloadURL", downloadUrl);
		handler.sendEmptyMessage(0);	
		return null;
	}
	
	
	public static void releaseDownload() {
		if(receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}
	
	public static String getLanguage()
	{
        // Uses the country code, not the language: TW or HK give "2", CN gives "1", and anything
        // else, such as US, gives "3".
        String s = activity.getResources().getConfiguration().locale.getCountry().toLowerCase();
        //1简体中文 2繁体中文 3英文
        if (s.equals("tw") || s.equals("hk")) {
        	return "2";
        }
        if (s.equals("cn")) {
        	return "1";
        }
		return "3";
	}
	
	public static String getVersion() {
        // Kept as the answer when the package lookup throws.
        String version = "1.0.0";
        try
        {
        	PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        	version = pi.versionName;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return version;
	}

	public static String getPhone() {
		String phone = "nil";
		return phone;
	}

	public static String getSourceId() {
		// Default answer when the lookup throws, for example when the app has no meta-data bundle;
		// a missing SG_SOURCEID key instead makes getInt return 0, giving "0".
		String sourceId = "121";
        try
        {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            sourceId = "" + appInfo.metaData.getInt("SG_SOURCEID");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return sourceId;
	}
	
	//to java C
	public static native void notifyPayOver(int result , int id , int type);
	public static native void notifyAccount(int id , String sid , String order , String encode);
	public static native void notifyShare(int status);
	public static native String encodeNet(String order , String encode);
	
	public static String checkMD5() {
	    String packname = activity.getPackageName();
	    String result = "";
	    PackageManager pm = activity.getPackageManager();
	    PackageInfo packageInfo = null;
	    try {
	        packageInfo = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
	        Signature[] signs = packageInfo.signatures;
	        Signature sign = signs[0];
	        // The result is the decimal hashCode of the first signing certificate, not an MD5
	        // digest; an empty string means the package lookup failed.
	        result = sign.hashCode() + "";

	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		return result;
	}
	
	public static void copyExtMusicFile2Data()
	{
		
		//检测SD 卡上是否有文件夹
		String root =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/sinyuee_data/map_bg.mp3";
    	File sourcefile =new File(root);
    	String root1= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/sinyuee_data/battle_bg1.mp3";
    	File sourcefile1 =new File(root1);
    	String root2= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/sinyuee_data/battle_bg2.mp3";
    	File sourcefile2 =new File(root2);
    	
    	// Copies only when all three tracks exist on external storage, otherwise it just logs.
    	if(sourcefile.exists() && sourcefile1.exists() && sourcefile2.exists()){
    		//创建内部目录
    		String filepath = activity.getApplicationContext().getFilesDir().getAbsolutePath();
    		
    		// Directories are created one level at a time, parent first, because mkdir does not
    		// create missing parents.
    		File file =new File(filepath +"/sinyuee_data");
    		if(!file.exists())
    			file.mkdir();
    		
    		file =new File(filepath +"/sinyuee_data/sound");
    		if(!file.exists())
    			file.mkdir();
 
    		copy(sourcefile , new File(filepath +"/sinyuee_data/sound/map_bg.mp3"));
    		copy(sourcefile1 , new File(filepath +"/sinyuee_data/sound/battle_bg1.mp3"));
    		copy(sourcefile2 , new File(filepath +"/sinyuee_data/sound/battle_bg2.mp3"));
    	}
    	else
    	{
    		System.out.println("*********************not find mp3" );
    	}
	}
	public static void copy(File sf ,File df ){
		// The whole source file is held in memory; a null read skips the write.
		byte [] sb = readFile(sf);
		if(sb != null){
			writeFile(df , sb);
		}		
    	System.out.println("********************* copy success" );
	}
	
	public static byte[] readFile(File f){
		// The buffer is sized from the file length cast to int, and readFully fills it exactly;
		// any I/O error makes the result null.
		byte[] b = new byte[(int) f.length()];
		try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
			dis.readFully(b);
		} catch (IOException e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	
	public static void writeFile(File f,byte[] b) {
		// An existing target is deleted first so the new bytes replace it entirely.
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String showExit() {
		// Stub for the native side; always answers "0".
		return "0";
	}
	
	public static String showLogo() {
		return "0";
	}
	
	public static String showLogin() {
		return "0";
	}
	
	public static String openAd() {
		return "0";
	}
	
	public static String openShare() {
		return "0";
	}
	
	public static String showWeb(final String url) {
		payUrl = url;
		// Reset before the overlay exists so a stale result from an earlier page is not reused;
		// the method returns "" at once while the views are built on the UI thread.
		webState = "0";
		activity.runOnUiThread(new Runnable() {
			public void run() {
		        
		        m_webLayout = new FrameLayout(activity);
		        activity.addContentView(m_webLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		        
		        m_webView = new WebView(activity);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(false);
				m_webView.getSettings().setBuiltInZoomControls(false);
			    m_webView.loadUrl(payUrl);
			    m_webView.requestFocus();
				m_webView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
						// Back closes the page only when not loading, and is consumed in every
						// case so the activity never sees it while the WebView has focus.
						if (keyCode == KeyEvent.KEYCODE_BACK && !isLoading) {
							removeWebView();
						}
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
		        });
				
				topLayout = new RelativeLayout(activity);
				backButton = new ImageButton(activity);
				Bitmap image = null;
				AssetManager assets = activity.getResources().getAssets();//AssetManager
				try {
					InputStream is = assets.open("res/png/close.png");
					image = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				backButton.setImageBitmap(image);
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.RIGHT;
				backButton.setLayoutParams(params2);
				backButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!isLoading) {
							removeWebView();
						}
					}
				});
				
				topLayout.addView(m_webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				 m_webLayout.addView(topLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				 
				 FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 params3.gravity = Gravity.RIGHT;
				 m_webLayout.addView(backButton, params3);
	
				m_webView.setWebViewClient(new WebViewClient() {

					private ProgressDialog loadingView = null;
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true keeps every navigation in this WebView; tel: links are
						// simply not loaded.
						if(url.indexOf("tel:")<0) 
						{
							view.loadUrl(url);
						}
						return true;
					}
				
					public void onPageStarted(WebView mWebView, String url, Bitmap favicon) {
						if (loadingView == null) {
							// One progress dialog is shared across redirects until the page
							// finishes.
							loadingView = ProgressDialog.show(activity, "提示", "努力加载中...", true);
						}
						isLoading = true;
					}
					
					public void onPageFinished(WebView view, String url) {
						if (loadingView != null) {
							loadingView.dismiss();
							loadingView = null;
						}
						isLoading = false;
						System.out.println("*******" + url);
						
						if (url != null) {
							if(url.indexOf("http://service1.paygate.example/api/alipay/return_url.aspx")>=0) 
							{
								// webState becomes "2" before removeWebView runs, so
								// removeWebView's "0" to "1" step leaves the success value alone.
								if (url.indexOf("is_success=T") >= 0) {
									webState = "2";
								} 
								removeWebView();
							} 
							else if (url.indexOf("https://mclient.alipay.com/h5/cashierPay.htm") >= 0) 
							{
								// isLoading stays true on the cashier page, which blocks both the
								// back key and the close button there.
								isLoading = true;
								Toast.makeText(activity, "充值即将完成，请稍等...", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
		return "";
	}
	
	public static void removeWebView() {
		// Touches views, so it must run on the UI thread; the WebView is destroyed after removal
		// from its parent.
		topLayout.removeView(m_webView);
		m_webView.destroy();
		m_webLayout.removeView(backButton);
		backButton.destroyDrawingCache();
		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();
		// Closing without a recorded success turns "0" into "1"; a "2" set by the return page is
		// kept.
		if (webState.equals("0")) {
			webState = "1";
		}
	}
	
	/**
	 * Outcome of the last web page: "0" while open, "1" closed without success, "2" success return
	 * page seen.
	 */
	public static String webState = "0";
	/**
	 * Written by the WebViewClient callbacks and read by the back key and close button handlers.
	 */
	public static boolean isLoading = false;
}
