/*
 * Holds the camera's base address, a set of command URLs built from it, and helpers that send HTTP
 * requests to those URLs. Each command is a query string joined to HTTP_URL when the class loads.
 * Strings ending in "par=" or "str=" need the caller to append a value, and those containing
 * FileNameXXX need the caller to replace that placeholder with a file path. The GET, POST and
 * DELETE helpers return the response body as text only for status 200, getInptStream hands back an
 * open stream, and getbitmap decodes an image. Caught exceptions are printed and turned into an
 * empty string or null, and each request blocks the calling thread.
 */
package com.Branomex.JACMotors.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 连接远程服务器工具类
 */
public class HttpUtils {

	/**
	 * Log tag used only by getbitmap; the other methods pass their own tag or an empty one.
	 */
	private static String Tag="HttpUtils";

	/**
	 * Desktop entry point that sends one GET of GetRecordStatus and prints the body, which is
	 * empty when the request fails or the status is not 200.
	 */
	public static void main(String[] args) {
		String result = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
		System.out.println("-------------------connected--------:" + result);
	}

	/** The camera's address; the setting camera.url points it elsewhere. */
	public static String HTTP_URL = System.getProperty("camera.url", "http://192.168.1.254/");

	/** The live stream, on the camera's host. */
	public static String RTSP_URL = "rtsp://" + java.net.URI.create(HTTP_URL).getHost() + "/live";

	/**
	 * Like every command URL below, this is built once at class load from the value HTTP_URL has
	 * then. Static fields initialize in source order, so HTTP_URL must stay declared above them,
	 * and assigning HTTP_URL later does not rebuild any of these strings.
	 */
	public static String Capture = HTTP_URL + "?custom=1&cmd=1001";
	public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1";
	public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0";

	/**
	 * Here par=0 starts and par=1 stops, the reverse of the record and preview pairs; the same two
	 * strings appear again as setYinpingON and setYinpingOFF.
	 */
	public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=0";
	public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=1";

	public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";
	/**
	 * Same command string as GetCurrentStatus and getStatus, so the three fields are
	 * interchangeable.
	 */
	public static String GetAudioStatus = HTTP_URL + "?custom=1&cmd=3014";

	public static String ChangeModeCapture = HTTP_URL
			+ "?custom=1&cmd=3001&par=0";
	public static String ChangeModeRecord = HTTP_URL
			+ "?custom=1&cmd=3001&par=1";
	public static String ChangeModeBackPlay = HTTP_URL
			+ "?custom=1&cmd=3001&par=2";

	public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";
	public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";

	public static String FileList = HTTP_URL + "?custom=1&cmd=3015";
	/**
	 * Only a query suffix with no host, unlike the other fields; it is not a usable URL until
	 * joined to an address.
	 */
	public static String GetThumbnail = "?custom=1&cmd=4001";
	public static String GetVersion = HTTP_URL + "?custom=1&cmd=3012";

	// 获取当前录影状态
	public static String GetCurrentStatus = HTTP_URL + "?custom=1&cmd=3014";

	// 录影分辨率設置
	/*
	 * 设置录影分辨率命令，参数为1080P,720P,WVGA (1920_1080, 1280_720,848_480) 录像分辨率 1 =
	 * 1920*1080P 2 = 1280*720P 3 = 848*480
	 */
	public static String SetRecordSize = HTTP_URL
			+ "?custom=1&cmd=2002&par=";

	// 设置拍照分辨率
	/*
	 * 设置拍照模式，参数为1080P,720P,WIFI,WVGA (1920_1080,1920_1440,
	 * 1920_1080,1280_720,848_480) 拍照分辨率 1 = 1920X1080 12M 1920X1440 16M (软件插值)
	 * 1920X1080 21M (软件插值) 2 = 1280*720P 3 = 848*480
	 */
	public static String SetCaptureSize = HTTP_URL
			+ "?custom=1&cmd=1002&par=";

	// 设置循环录影
	/*
	 * 设置循环录影命令,参数为循环录影分段时间(包括 1,3,5 分钟, 0 表示关闭循环录影) 1=1MIN 3=3MIN 5=5MIN
	 * 10=10MIN
	 */
	public static String SetCyclicRecord = HTTP_URL
			+ "?custom=1&cmd=2003&par=";

	// 设置繁体字OSD
	/*
	 * 设置中英文OSD命令，参数为:1表示中文，0:表示英文 par=0表示英文，par=1表示繁体,par=2表示日语
	 */
	public static String SetLanguage = HTTP_URL
			+ "?custom=1&cmd=3008&par=";

	// 设置G-SENSOR
	/*
	 * 设置G-SENSOR命令，参数为:0, 1, 2, 3, 4,5 (0 表示关闭 G-Sensor)（Off,High,Middle,Low）
	 */
	public static String SetGSensor = HTTP_URL
			+ "?custom=1&cmd=2011&par=";

	public static String Format = HTTP_URL
			+ "?custom=1&cmd=3010&par=1";

	// 设置系统时间
	public static String SetDate = HTTP_URL
			+ "?custom=1&cmd=3005&str=";

	/**
	 * Fields ending in "str=" take free text appended by the caller; nothing in this class
	 * URL-encodes it, so spaces or reserved characters must be encoded before appending.
	 */
	public static String SetTime = HTTP_URL
			+ "?custom=1&cmd=3006&str=";

	public static String getSDFiles = HTTP_URL
			+ "?custom=1&cmd=3015";

	/**
	 * The caller swaps FileNameXXX for a camera-side path with String.replace, as
	 * OneKeyDownloadThread does with downLoadImageFile, giving that path followed by the query;
	 * identical to getImageFilesImage.
	 */
	public static String getVideoFilesImage = HTTP_URL
			+ "FileNameXXX?custom=1&cmd=4001";

	public static String getImageFilesImage = HTTP_URL
			+ "FileNameXXX?custom=1&cmd=4001";

	/**
	 * Here the placeholder sits inside the query value, so the replaced path ends up after str=
	 * rather than in the URL path.
	 */
	public static String deleteOneFile = HTTP_URL
			+ "?custom=1&cmd=4003&str=FileNameXXX";

	/**
	 * Same string as downLoadVideoFile and downLoadLockVideoFile: replacing FileNameXXX with a
	 * relative path such as DIR/A.JPG gives HTTP_URL followed directly by DIR/A.JPG.
	 */
	public static String downLoadImageFile = HTTP_URL + "FileNameXXX";

	public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";

	public static String downLoadLockVideoFile = HTTP_URL + "FileNameXXX";

	// 获取视频录制时间
	public static String getRecordTime = HTTP_URL + "?custom=1&cmd=2016";

	public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";
	public static String SetSSID = HTTP_URL
			+ "?custom=1&cmd=3003&str=";
	public static String SetPassword = HTTP_URL
			+ "?custom=1&cmd=3004&str=";
	public static String ReconnectWIFI = HTTP_URL + "?custom=1&cmd=3018";
	/*
	 * 获取机器当前状态命令： 录影状态 0:录影关闭 1:录影打开 拍照状态
	 * 2:现在没有在拍照(可拍照，也可以点击拍照按钮) 3:现在正进行连拍(不可拍照，无法点击拍照按钮) 4:现在正进行定时拍(不可拍照，无法点击拍照按钮)
	 * 锁卡状态 0：没有文件需要加锁（按钮加锁键要屏蔽掉） 1：有文件需要加锁(按钮加锁键要打开) 循环录影状态 0：表示未格式化 1:表示正在执行循环录影
	 * 2：表示已经装满 AV Out 0：未插入 1：插入 Audio 0:不录音 1: 录音 喇叭是否开启0：关闭
	 * 1已开启 麦克风开启（录音状态）0：关闭 1已开启
	 */
	public static String getStatus = HTTP_URL + "?custom=1&cmd=3014";

	public static String setMotionDetectionON = HTTP_URL
			+ "?custom=1&cmd=2006&par=1";
	public static String setMotionDetectionOFF = HTTP_URL
			+ "?custom=1&cmd=2006&par=0";
	public static String setYinpingON = HTTP_URL
			+ "?custom=1&cmd=2007&par=0";
	public static String setYinpingOFF = HTTP_URL
			+ "?custom=1&cmd=2007&par=1";
	public static String setShuiYingON = HTTP_URL
			+ "?custom=1&cmd=2008&par=1";
	public static String setShuiYingOFF = HTTP_URL
			+ "?custom=1&cmd=2008&par=0";
	// 设置恢复出厂设置，没有参数
	public static String SetReset = HTTP_URL + "?custom=1&cmd=3011";
	// 关闭录影过程中屏幕显示
	public static String ShutUpScreen = HTTP_URL
			+ "?custom=1&cmd=2015&par=0";
	// 打开录影过程中屏幕显示
	public static String StartUpScreen = HTTP_URL
			+ "?custom=1&cmd=2015&par=1";
	// 隐藏SSID
	public static String HiddenSSIDON = HTTP_URL
			+ "?custom=1&cmd=3034&par=1";

	public static String HiddenSSIDOFF = HTTP_URL
			+ "?custom=1&cmd=3034&par=0";

	/**
	 * Same command string as GetVersion.
	 */
	public static String getCurrVersion = HTTP_URL + "?custom=1&cmd=3012";
	// 切换电视制式
	public static String setTVType = HTTP_URL
			+ "?custom=1&cmd=3009&par=";
	// 切换频率
	public static String setFrequency = HTTP_URL
			+ "?custom=1&cmd=3037&par=";
	// 停车监控
	public static String setStopCar = HTTP_URL
			+ "?custom=1&cmd=3038&par=";

	/**
	 * Same command string as SetGSensor.
	 */
	public static String setGsensor = HTTP_URL
			+ "?custom=1&cmd=2011&par=";
	
	public static String GetDeviceInvilible = HTTP_URL + "?custom=1&cmd=3039";
	
	public static String setExposure = HTTP_URL + "?custom=1&cmd=2005&par=";
//	Wdr=1
	public static String setWDRON = HTTP_URL + "?custom=1&cmd=2004&par=1";
	public static String setWDROFF =  HTTP_URL + "?custom=1&cmd=2004&par=0";
//	获取SD卡剩余空间
	public static String getFreeCapacity =  HTTP_URL + "?custom=1&cmd=3017";
//	获取SD卡总的空间
	public static String getTotalCapacity =  HTTP_URL + "?custom=1&cmd=3028";
//	同步日期
	public static String SynchronizeDate =  HTTP_URL + "?custom=1&cmd=3005&str=";
//	同步时间
	public static String SynchronizeTime =  HTTP_URL + "?custom=1&cmd=3006&str=";
	//	获取循环录制时间
	public static String cycleRecordTime =  HTTP_URL + "?custom=1&cmd=2023";
	//	获取当前分辨率
	public static String getVideoSize =  HTTP_URL + "?custom=1&cmd=2021";
	public static String getImageSize =  HTTP_URL + "?custom=1&cmd=1006";
	public static String HeartBeat =  HTTP_URL + "?custom=1&cmd=3036&par=0";
	
	//	一键拍照文件
	public static String oneKeyFile =  HTTP_URL + "?custom=1&cmd=3041";
	//  获取断点续传
	public static String fileConnectDownload =  HTTP_URL + "?custom=1&cmd=8002";
	
	public static String isOnRecord = HTTP_URL+"?custom=1&cmd=2024";
	public static String isExtsSDCard = HTTP_URL+"?custom=1&cmd=3020";
	/**
	 * HTTP请求：Post方式 请求
	 * 
	 * @param params
	 * @return
	 */
	public static String submitPostData(String URL_PATH, String params,
			String encode) {
		// Converted with the platform default charset before the try, so encode only sets a header
		// and does not change the bytes sent; a null params throws NullPointerException to the
		// caller.
		byte[] data = params.getBytes();
		try {

			URL url = new URL(URL_PATH);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// Only the connect phase is bounded, at 5000 ms; no read timeout is set, so reading
			// the response is not bounded here.
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Charset", encode);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			// getResponseCode sends the written body and waits for the status line.
			int response = httpURLConnection.getResponseCode();
			System.out.println(response + "..");
			// Any status other than 200, including other 2xx codes, falls through to the empty
			// string.
			if (response == 200) {
				InputStream inptStream = httpURLConnection.getInputStream();
				return dealResponseResult(inptStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the connection's open body stream on status 200, otherwise null; the caller owns the
	 * stream and must close it. No timeouts are set on this connection.
	 */
	public static InputStream getInptStream(String URL_PATH) {
		try {

			URL url = new URL(URL_PATH);
			Log.i("DownLoadFile", "URL_PATH:" + URL_PATH);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			
			 httpURLConnection.connect();
			int response = httpURLConnection.getResponseCode();
			System.out.println(response + "..");
			if (response == 200) {
				return httpURLConnection.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * HTTP请求：Get方式 请求
	 * 
	 * @param URL_PATH
	 * @return
	 */
	public static String submitGetData(String URL_PATH) {
		// A new DefaultHttpClient per call means no connection is shared between calls.
		HttpGet httpRequest = new HttpGet(URL_PATH);
		// The 3000 ms limit covers establishing the connection only, and is set on this request
		// rather than on a client.
		httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		Log.i("","submitGetData URL:" + URL_PATH);
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			int response = httpResponse.getStatusLine().getStatusCode();

			System.out.println(response + "........");

			// Only status 200 yields a body; other statuses and caught exceptions both return the
			// empty string, so callers cannot tell a refused command from a network failure.
			if (response == 200) {

				String result = EntityUtils.toString(httpResponse.getEntity());

				Log.i("","result:" + result);

				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";

	}
	
	/**
	 * Same as submitGetData except that the connect limit is 5000 ms and nothing is logged.
	 */
	public static String submitGetDataTimeOut(String URL_PATH) {
		HttpGet httpRequest = new HttpGet(URL_PATH);
		httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			int response = httpResponse.getStatusLine().getStatusCode();

			if (response == 200) {

				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Delete 方式
	 * 
	 * @param params
	 * @return
	 */
	public static String submitDelData(String URL_PATH, String params) {

		// Here the 6000 ms connect limit is set on the client's params rather than on the request,
		// and every Exception is caught, not only I/O ones.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 6000);

		HttpResponse response;
		try {
			// URL_PATH and params are joined with no separator, so params must carry its own "?"
			// or "&" and already be encoded.
			response = httpClient
					.execute(new HttpDelete(URL_PATH + params));

			if (response.getStatusLine().getStatusCode() == 200) {

				return EntityUtils.toString(response.getEntity());
			}
			System.out.println("");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 根据流数据转换Response
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String dealResponseResult(InputStream inputStream) {
		// Collects the whole stream in memory in 1024-byte reads; an IOException mid-read stops
		// the loop, and the bytes read so far are still returned.
		String resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded with the platform default charset; the input stream is left open for the caller
		// to close.
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}
	
	 /**
	  * Downloads and decodes one image in a single blocking call. It returns null when the
	  * connection fails with an IOException or when BitmapFactory cannot decode the bytes. The
	  * HTTP status is not checked; for error statuses getInputStream throws, which lands in the
	  * IOException branch.
	  */
	 public static Bitmap getbitmap(String imageUri) { 
		 Log.v(Tag, "getbitmap:"+imageUri); 
		 // 显示网络上的图片 
		 Bitmap bitmap = null; 
		 try { 
			 URL myFileUrl = new URL(imageUri); 
			 HttpURLConnection conn = (HttpURLConnection) myFileUrl 
			 .openConnection(); 
			 conn.setDoInput(true); 
			 conn.connect(); 
			 InputStream is = conn.getInputStream(); 
			 bitmap = BitmapFactory.decodeStream(is); 
			 is.close(); 
			 Log.v(Tag, "image download finished."+imageUri); 
		 } catch (IOException e) { 
			 e.printStackTrace(); 
		 } 
		 return bitmap; 
		}
	 
}
