/*
 * Sends text to an HTTP translation service and returns the reply bytes, which the callers decode
 * as UTF-8. postTextData builds the request URL from the server address, path, fixed parameters
 * and the current language, gender and speed settings, then posts the text and reads the whole
 * body through InputStreamToByte. translateFile calls it once for each line of a text file, and
 * main runs a single request followed by a file run.
 */
package org.dralero.asrcloud;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DKTranslate {
	public static final int SYN_RESULT            = 200;
	public static final int SYN_ERROR             = 202;
	public static final String GENDER_FEMALE     = "f";
	public static final String GENDER_MALE       = "m";
	/**
	 * Sent unchanged as the io query parameter; main and translateFile pass the same strings.
	 */
	public static final String LANGUAGE_MANDARIN = "chen";
	public static final String LANGUAGE_ENGLISH  = "ench";
	  
	  private final int FRAME_LENGTH = 640;   //帧长度，320*2=640
	  private final int MAX_SYN_TIME = 600;   //最大合成时间，以次数计
	  
	 
	  private String serverAddr = "translate-server.example";
	  private String serverPath = "/speechtrans/servlet?";
	  private String translateParams  = "t=t2t&cs=YOUR_CLIENT_ID&un=YOUR_USER_NAME&sc=opu";
	  
	  private String language;
	  private String gender;
	  private float speed               = 1.0f;                   //语速
	  private String synText            = "";
	  private boolean isWorking;
	  private byte[] synResultWave;
	  
	
	  private long          decoder     = 0;
	
	  /**
	   * Starts with LANGUAGE_MANDARIN, while the server settings keep their field defaults.
	   */
	  public DKTranslate()
	  { 
	    setLanguage(LANGUAGE_MANDARIN);
	  }
	  
	 
	  public void setServerAddr(String serverAddr)
	  {
	    if (!isWorking)
	    {
	      this.serverAddr = serverAddr;
	    }
	  }
	  
	  public void setServerPath(String serverPath)
	  {
	    if (!isWorking)
	    {
	      this.serverPath = serverPath;
	    }
	  }
	  
	  public void setLanguage(String language)
	  {
	    if(!isWorking)
	    {
	      this.language = language;
	    }
	  }
	  
	  public String getGender()
	  {
	    return gender;
	  }
	  
	  public void setGender(String gender)
	  {
	    this.gender = gender;
	  }
	  
	  public float getSpeed()
	  {
	    return speed;
	  }
	  
	  /**
	   * Clamps the value to 0.5 through 2.0, so 5.0 is stored as 2.0; postTextData sends it only
	   * when it differs from 1.0.
	   */
	  public void setSpeed(float speed)
	  {
	    if (speed < 0.5)
	    {
	      speed = 0.5f;
	    }
	    else if (speed > 2.0f)
	    {
	      speed = 2.0f;
	    }
	    
	    this.speed = speed;
	  }
	  
	  
	  public boolean isWorking()
	  {
	    return isWorking;
	  }
	  /**
	   * Copies the stream one byte at a time until read returns -1, so it waits until the body
	   * ends or the read timeout throws; an empty body gives an empty array.
	   */
	  private byte[] InputStreamToByte(InputStream is) throws IOException
	  {


	      ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	      int ch;
	      while ((ch = is.read()) != -1) {
	          bytestream.write(ch);
	      }
	      byte bytes[] = bytestream.toByteArray();
	      bytestream.close();
	      return bytes;
	  }
	  
	  /**
	   * Posts the UTF-8 text as a fixed-length octet-stream body and returns the full reply body.
	   * A non-200 status throws IOException, and the connection is disconnected whether or not the
	   * call succeeds.
	   */
	  public byte[] postTextData(String text) throws IOException
	  {
	    final int INPUT_BUFFER_SIZE = 2100000;
	    
	    int contentLength = 0;
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    byte[] replyBytes;
	    
	    //文本转换为有效字节
	    byte[] textBytes = text.getBytes("utf-8");
	    
	    //生成翻译服务地址
	    String translateAddr = "http://" + serverAddr + serverPath + translateParams + "&io=" + language;
	  
	    if (gender != null)
	    {
	      translateAddr += "&g=" + gender;
	    }
	    
	    // Speed is added only when it differs from the default 1.0, so a request at default speed
	    // has no spd parameter.
	    if (speed != 1.0f)
	    {
	    	translateAddr += "&spd=" + speed;
	    }
	    
	    URL translateUrl = new URL(translateAddr);
	    // Prints the full request URL, fixed parameters included, to standard output on every
	    // call.
	    System.out.println(translateAddr);
	    
	    //打开服务器连接
	    conn = (HttpURLConnection) translateUrl.openConnection();
	    try
	    {
	      conn.setConnectTimeout(5000);
	      conn.setReadTimeout(5000);
	      conn.setDoOutput(true);
	      conn.setDoInput(true);
	      conn.setRequestMethod("POST");//设置以Post方式提交数据
	      conn.setFixedLengthStreamingMode(textBytes.length);
	      conn.setRequestProperty("Content-Type", "application/octet-stream");
	      conn.setRequestProperty("Content-Length", String.valueOf(textBytes.length));
	      conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
	      conn.setRequestProperty("Charset", "UTF-8");
	      conn.setUseCaches(false);
	      //上传待翻译文本
	      conn.connect();
	      
	      // An empty text still sends a request with a zero-length body; only the write is
	      // skipped.
	      if (textBytes != null && textBytes.length > 0)
	      {
	        conn.getOutputStream().write(textBytes, 0, textBytes.length);
	        conn.getOutputStream().flush();
	      }
	      
	      // An EOFException here is not retried and reaches the caller as an IOException.
	      int nResponse = conn.getResponseCode();
	      
	      if (nResponse != HttpURLConnection.HTTP_OK)
	      {
	        throw new IOException("HTTP error: " + nResponse);
	      }
	    
	      // Header indexes start at 1, and a null key marks the end.
	      for (int i = 1; ; i++)
	      {
	        String key = conn.getHeaderFieldKey(i);
	        if (key == null)
	        {
	          break;      // No more
	        }
	      
	        if (key.equalsIgnoreCase("Content-Length"))
	        {
	          contentLength = Integer.valueOf(conn.getHeaderField(key));
	          if (contentLength < 0)
	          {
	            contentLength = 0;
	          }
	          else if (contentLength > INPUT_BUFFER_SIZE)
	          {
	            contentLength = INPUT_BUFFER_SIZE;
	          }
	        }
	        else if (key.equalsIgnoreCase("set-cookie"))
	        {
	          String acookie = conn.getHeaderField(key);
	          int cookieEnd = acookie.indexOf(";");
	          String cookie = cookieEnd >= 0 ? acookie.substring(0, cookieEnd) : acookie;
	        }
	        else if (key.equalsIgnoreCase("s2s_service_version"))
	        {
	        }
	      }
	    
	      is = conn.getInputStream();
	      try
	      {
	        // These are the raw reply bytes, UTF-8 text. The callers below decode them as UTF-8.
	        replyBytes = this.InputStreamToByte(is);
	      }
	      finally
	      {
	    	if(is!=null)
	        is.close();
	      }
	    }
	    finally
	    {
	      conn.disconnect();
	    }
	  
	    return replyBytes;
	  }
	  
	  /**
	   * Little-endian packing, low byte first: the sample -2 (0xFFFE) becomes 0xFE, 0xFF. The
	   * output is sized count * 2 even when audio ends sooner.
	   */
	  protected byte[] shortArray2ByteArray(short[] audio, int offset, int count)
	  {
	    int n;
	    byte[] result = new byte[count * 2];
	    for (n = 0; offset < audio.length && count > 0; offset++, count--, n += 2)
	    {
	      result[n] = (byte) (audio[offset] & 0x0ff);
	      result[n + 1] = (byte) (audio[offset] >>> 8);
	    }
	    return result;
	  }
	  
	
	  /**
	   * Sends one request per input line and writes "source<TAB>reply" lines to desFile. The
	   * language is set once, before the loop. Any exception stops the run and is printed; the
	   * lines written before it are kept.
	   */
	  public void translateFile(String srcFile, String desFile, String language)
	  {
		  BufferedReader br = null;
		  BufferedWriter  bw = null;
		  try {
			br= new BufferedReader(new FileReader(srcFile));
			bw = new BufferedWriter(new FileWriter(desFile));
			// Set only after both files open, so if either open fails, the language stays as it
			// was.
			setLanguage(language);
			int count = 0;
			String line;
			while((line= br.readLine() )!=null){
				// Lines are sent one at a time as they are read, so an N-line file makes N
				// requests in sequence; count only numbers the console output.
				byte[] bytes = postTextData(line);
				System.out.println(count + "  " + line + "\t" + new String(bytes, "UTF-8"));
				// A tab or line break inside the reply is written as is, so an output line may not
				// split into exactly two fields.
				bw.write(line + "\t" + new String(bytes, "UTF-8"));
				bw.newLine();
				count++;
			}
			
		} catch (Exception  e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null)
					bw.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		  
		  
	  }
	public static void main(String[]  args){
	
		// Both requests share one instance, so the language passed to translateFile replaces the
		// one set here. The file paths are resolved against the working directory, and
		// translateFile catches its own errors, so only the single request can reach the catch
		// below.
		DKTranslate t = new DKTranslate();
		byte[] bytes;
		try {
			t.setLanguage("chen");
			bytes  = t.postTextData("今天的天气很好");
			System.out.println(new String(bytes, "UTF-8"));
			
			t.translateFile("task/ench.txt", "target/ench.txt", "ench");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	 
	 
}
