/*
 * Turns text into 16-bit PCM audio on a background thread. start posts UTF-8 text to an HTTP
 * synthesis service, while startOpu skips the request and decodes bytes that the caller supplies.
 * The shared runnable creates a codec decoder, gets the encoded bytes and has decodeSynBytes turn
 * the length-prefixed frames into 640-byte blocks; it then frees the decoder and reports to the
 * Handler given to the constructor. A ZS_RESULT message carries the wave in obj; a ZS_ERROR
 * message carries SYNSER_ERROR in arg1 for an empty reply, or SYNCONN_ERROR plus the exception
 * text for an I/O failure. The isWorking flag allows one job at a time.
 */
package com.elritra.asrcloud;

import android.os.Handler;
import android.os.Message;

import com.ztspeech.ztcodec.ZtCodec2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZTSpeechSynthesizer
{
  /**
   * ZS_RESULT and ZS_ERROR are the Message what codes sent to the handler; SYNSER_ERROR or
   * SYNCONN_ERROR goes in arg1 of an error message to say which failure occurred.
   */
  public static final int ZS_ERROR             = 202;
  public static final int SYNCONN_ERROR        = 206;
  public static final int SYNSER_ERROR         = 204;
  public static final int ZS_RESULT            = 200;
  /**
   * Gender and language values are passed unchanged as the g and i query parameters of the
   * synthesis URL.
   */
  public static final String GENDER_FEMALE     = "f";
  public static final String GENDER_MALE       = "m";
  public static final String LANGUAGE_MANDARIN = "ch";
  public static final String LANGUAGE_ENGLISH  = "en";
  
  private final int FRAME_LENGTH = 640;   //帧长度，320*2=640
  private final int MAX_SYN_TIME = 600;   //最大合成时间，以次数计
  
  private static final int MAX_HTTP_RETRY = 5;   // HTTP 联接最大重试次数
  
  private String serverAddr = "203.0.113.10:8080";
  private String serverPath = "/speechtrans/servlet?";
  private String ttsParams  = "t=t2s&cs=YOUR_CLIENT_ID&un=YOUR_USER_NAME&sc=opu";
  
  private String language;
  private String gender;
  private float speed               = 1.0f;                   //语速
  private String synText            = "";
  private boolean isWorking;
  private byte[] synResultWave;
  
  private Handler mainHandler;
  private ZtCodec2      ztCodec     = new ZtCodec2();
  /**
   * A value of 0 means no decoder is held; releaseDecoder relies on this, so a second release does
   * nothing.
   */
  private long          decoder     = 0;
  /**
   * Compressed input for startOpu jobs; when isOpu is set, the runnable uses it instead of a
   * server reply.
   */
  private byte[] opu = new byte[256];
  private boolean isOpu = false;
  
  Runnable runnable = new Runnable()
  {
    public void run()
    {
      Message msg;
      byte[] synBytes;
      
      // A fresh decoder is made for each job and released below, so no decoder state carries over
      // between jobs.
      decoder     = ztCodec.createDecoder();
      
      try
      {
        /// 请求合成
        if(isOpu == true)
        	synBytes = opu;
        else
        	synBytes = postTextData(synText,0);
        
        // A null or empty reply counts as a server error rather than a connection error.
        if (synBytes != null && synBytes.length > 0)
        {
          /// 解码
          synResultWave = decodeSynBytes(decoder,synBytes);
          
          // If no complete frame is found, decodeSynBytes returns null and this result message
          // goes out with a null obj.
          msg = mainHandler.obtainMessage(ZS_RESULT);
          msg.obj = synResultWave;
        }
        else
        {
          msg = mainHandler.obtainMessage(ZS_ERROR);
          msg.arg1 = SYNSER_ERROR;
        }
      }
      catch (IOException e)
      {
        msg = mainHandler.obtainMessage(ZS_ERROR);
        msg.arg1 = SYNCONN_ERROR;
        msg.obj = e.getMessage();
      }
  
      // Runs after both the result path and the IOException path, so this job's decoder is freed
      // before isWorking is cleared and the next job can create its own.
      releaseDecoder();
      
      isWorking = false;
  
      // The message goes out after isWorking is cleared, so a handler may call start() straight away.
      mainHandler.sendMessage(msg);
    }
  };
  
  public ZTSpeechSynthesizer(Handler mainHandler)
  {
    this.mainHandler = mainHandler;
    
    // Routes the initial values through the setters; isWorking is still false, so each assignment
    // takes effect and the language starts as LANGUAGE_MANDARIN.
    setServerAddr(serverAddr);
    setServerPath(serverPath);
    setLanguage(LANGUAGE_MANDARIN);
  }
  
  /**
   * Frees a decoder that is still held when the object is collected; after a finished job, decoder
   * is already 0 and this does nothing.
   */
  protected void finalize() throws Throwable
  {
    releaseDecoder();
    
    super.finalize();
  }
  
  public void setServerAddr(String serverAddr)
  {
    // Connection settings are ignored while a synthesis runs. Gender and speed are not guarded.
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
  
  /**
   * A null gender leaves the g parameter out of the request URL.
   */
  public void setGender(String gender)
  {
    this.gender = gender;
  }
  
  public float getSpeed()
  {
    return speed;
  }
  
  /**
   * Clamps the value to 0.5 through 2.0 before storing it; for example, 3.0 becomes 2.0 and 0.2
   * becomes 0.5. The value is sent as the spd parameter.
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
   * Returns false and changes nothing when a job is running or the text is null or empty;
   * otherwise it stores the text, clears the previous wave and starts the worker thread.
   */
  public boolean start(String synText)
  {
      //已开始任务未结束不允许再开始
      if (isWorking == false && synText != null && !(synText.length() == 0))
      {
          //记录要合成的文本
          this.synText    = synText;
          this.synResultWave  = null;
          
          // The flag is set on the calling thread before the worker starts, so a second start call
          // made right after this one is refused.
          isWorking   = true;
          isOpu = false;
          
          //启动线程进行合成及解码操作
          new Thread(runnable).start();
          return true;
      }
      else
      {
          return false;
      }
  }
  
  /**
   * Uses the same guard as start, but the given bytes are decoded directly with no server request;
   * the array is kept by reference.
   */
  public boolean startOpu(byte[] opu)
  {
      //已开始任务未结束不允许再开始
      if (isWorking == false && opu != null && !(opu.length == 0))
      {
          //记录要解码的压缩数据
          this.opu = opu;
          this.synResultWave  = null;
          
          isWorking   = true;
          isOpu = true;
          
          //启动线程进行解码操作
          new Thread(runnable).start();
          return true;
      }
      else
      {
          return false;
      }
  }

  /**
   * Null from start until a successful decode finishes, and it stays null after an error.
   */
  public byte[] getSynResultWave()
  {
    return synResultWave;
  }
  
  /**
   * Builds the URL from the current settings and posts the UTF-8 text as a fixed-length
   * octet-stream body. Returns the response body trimmed to the bytes actually received, or null
   * if none arrived; a non-200 status throws IOException.
   */
  protected byte[] postTextData(String synText,int retries) throws IOException
  {
    final int INPUT_BUFFER_SIZE = 2100000;
    
    int contentLength = 0;
    HttpURLConnection conn = null;
    InputStream is = null;
    byte[] synBytes;
    
    //文本转换为有效字节
    byte[] synTextBytes = synText.getBytes("utf-8");
    
    //生成合成服务地址
    String ttsAddr = "http://" + serverAddr + serverPath + ttsParams + "&i=" + language;
  
    if (gender != null)
    {
      ttsAddr += "&g=" + gender;
    }
    
    // The float is appended in its default string form; for example, 1.0 gives spd=1.0.
    ttsAddr += "&spd=" + speed;
    
    URL ttsUrl = new URL(ttsAddr);
    
    //打开服务器连接
    conn = (HttpURLConnection) ttsUrl.openConnection();
    try
    {
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestMethod("POST");//设置以Post方式提交数据
      // Fixed-length streaming sends the body without buffering it, so exactly synTextBytes.length
      // bytes must be written.
      conn.setFixedLengthStreamingMode(synTextBytes.length);
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      conn.setRequestProperty("Content-Length", String.valueOf(synTextBytes.length));
      conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
      conn.setRequestProperty("Charset", "UTF-8");
      conn.setUseCaches(false);
      //上传待合成文本
      conn.connect();
      
      if (synTextBytes != null && synTextBytes.length > 0)
      {
        conn.getOutputStream().write(synTextBytes, 0, synTextBytes.length);
        conn.getOutputStream().flush();
      }
      
      int nResponse;
      
      try
      {
        // An EOFException here triggers a recursive call that opens a new connection. Since
        // retries starts at 0, there are at most six attempts before the exception is rethrown,
        // and the outer finally still disconnects this connection.
        nResponse = conn.getResponseCode();
      }
      catch (EOFException ex)
      {
        // try again
        if (++retries > MAX_HTTP_RETRY)
        {
          throw ex;
        }
        
        return postTextData(synText,retries);     // Retry again here
      }
      
      if (nResponse != HttpURLConnection.HTTP_OK)
      {
        throw new IOException("HTTP error: " + nResponse);
      }
    
      // Header indexes start at 1, and getHeaderFieldKey returns null past the last header, which
      // ends the loop.
      for (int i = 1; ; i++)
      {
        String key = conn.getHeaderFieldKey(i);
        if (key == null)
        {
          break;      // No more
        }
      
        if (key.equalsIgnoreCase("Content-Length"))
        {
          // The declared length is clamped to 0 through INPUT_BUFFER_SIZE and used to size the
          // receive buffer.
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
          String cookieHeader = conn.getHeaderField(key);
          int cookieEnd = cookieHeader.indexOf(";");
          String cookie = cookieEnd >= 0 ? cookieHeader.substring(0, cookieEnd) : cookieHeader;
        }
        else if (key.equalsIgnoreCase("s2s_service_version"))
        {
        }
      }
      
      // Receive to one buffer
      if (contentLength == 0)
      {
        // Without a usable Content-Length, the buffer takes the 2,100,000-byte maximum and reading
        // stops at the end of the stream.
        contentLength = INPUT_BUFFER_SIZE;
      }
    
      is = conn.getInputStream();
      try
      {
        synBytes = new byte[contentLength];
        int nRecv = 0;
        // Reads one byte at a time until the buffer is full or the stream ends; bytes beyond
        // contentLength are never read.
        for (int i = 0; i < contentLength; i++)
        {
          int n = is.read();
          if (n == -1)
          {
            break;
          }
          else
          {
            synBytes[i] = (byte) n;
            nRecv++;
          }
        }
        
        // For example, a declared length of 1000 with 600 bytes delivered yields a 600-byte copy,
        // while zero bytes yields null, which the runnable reports as SYNSER_ERROR.
        if (nRecv != synBytes.length)
        {
          if (nRecv == 0)
          {
            synBytes = null;
          }
          else
          {
            byte[] recvBytes = new byte[nRecv];
            System.arraycopy(synBytes, 0, recvBytes, 0, nRecv);
            synBytes = recvBytes;
          }
        }
      }
      finally
      {
        is.close();
      }
    }
    finally
    {
      conn.disconnect();
    }
  
    return synBytes;
  }
  
  /**
   * Each frame is one signed length byte followed by that many encoded bytes, and scanning stops
   * at a zero or negative length byte or at a frame that would run past the end. The first pass
   * counts whole frames to size the output; the second decodes each frame into 320 samples stored
   * as 640 bytes. For example, 3,a,b,c,2,d,e gives offsets 0, 4 and 7, two frames and a 1280-byte
   * result; with no whole frame the method returns null.
   */
  protected byte[] decodeSynBytes(long decoder,byte[] synBytes)
  {
    byte[] frameBytes = new byte[256];
    short[] frameSamples = new short[320];
    byte[] toneBytes = null;      // 解码后的音频缓冲区
    
    int nOffset = 0;
    int nCount = 0;
    
    // 每帧以一个长度字节开头，先统计完整帧数
    while (nOffset < synBytes.length && synBytes[nOffset] > 0
            && nOffset + 1 + synBytes[nOffset] <= synBytes.length)
    {
      nOffset = nOffset + 1 + synBytes[nOffset];
      nCount++;
    }
    
    if (nCount > 0)
    {
      toneBytes = new byte[nCount * FRAME_LENGTH];
    }
    else
    {
      return null;
    }
    
    nCount = 0;
    nOffset = 0;
    
    // These stop conditions must match the counting loop's, or nCount * FRAME_LENGTH could run
    // past the end of toneBytes.
    while (nOffset < synBytes.length && synBytes[nOffset] > 0
            && nOffset + 1 + synBytes[nOffset] <= synBytes.length)
    {
      System.arraycopy(synBytes, nOffset + 1, frameBytes, 0, synBytes[nOffset]);
      int nLength = ztCodec.decode(decoder,frameBytes,synBytes[nOffset],frameSamples);
      if (nLength != frameSamples.length)
      {
      }
      
      // Each frame fills a full 640-byte block starting at nCount * FRAME_LENGTH.
      System.arraycopy(shortArray2ByteArray(frameSamples,0,frameSamples.length),0,
          toneBytes, nCount * FRAME_LENGTH, FRAME_LENGTH);
      nOffset = nOffset + 1 + synBytes[nOffset];
      nCount++;
    }
    
    return toneBytes;
  }
  
  /**
   * Packs shorts as little-endian 16-bit values, low byte first, so 0x1234 becomes 0x34, 0x12. The
   * result is sized count * 2 even if the array ends first, which leaves the tail zero.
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
  
  protected void releaseDecoder()
  {
    // Zeroing the handle after destroying it stops finalize and later calls from destroying the
    // same decoder twice.
    if(decoder!=0)
    {
      ztCodec.destroyDecoder(decoder);
      decoder     = 0;
    }
  }
}
