/*
 * Posts game stats to a server on a background thread and keeps the reply in a static field. A
 * caller fills the static name, count and language fields and sets state to 1. The worker sees
 * this on its next two-second poll, moves state to 2 and calls sendRequest. That method sets state
 * to 3 with the response text, or to 4 on failure.
 */
package MILE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//Send stats to a server with an HTTP POST request
public final class StatsReporter implements Runnable {

  boolean running = true;
  protected Thread worker;

  /**
   * Static, so they are shared by every instance; sendRequest reads them only when the request is
   * actually built.
   */
  static String gnomeName;
  static int pollyCount;
  static int languageCode;
  // 1 = request pending, 2 = sending, 3 = response received, 4 = failed
  static int state;
  static String response = "";

  HttpConnection connection;
  InputStream input;
  OutputStream output;
  ByteArrayOutputStream responseBytes;
  String url;

  public StatsReporter(String urlAddress) {
    url = urlAddress;
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Polls every two seconds; an interrupt during the sleep ends the thread for good.
   */
  public final void run() {
    while (running) {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        return;
      }

      if (state == 1) {
        // Set before sending, so later polls during a slow request skip this block instead of
        // starting a second request.
        state = 2;

        try {
          sendRequest();
        } catch (Exception e) {
          state = 4;
        }
      }
    }
  }
                                                       
  /**
   * Runs two phases: build and write the POST body, then read the whole reply. A failure in either
   * phase sets error and state 4.
   */
  final synchronized void sendRequest() {
	  connection = null;
	  input = null;
	  output = null;
	  responseBytes = null;
	  boolean error = false;
	  int totalLength = 0;
	  StringBuffer result = new StringBuffer("");
	  try {
	      Random r = new Random();
	      // A random int is appended after "?rn", so consecutive request URLs usually differ.
	      connection = (HttpConnection)Connector.open(
	                   new StringBuffer().append(url).append("?rn")
	                        .append(Integer.toString(r.nextInt())).toString());
	      connection.setRequestMethod(HttpConnection.POST);
	      connection.setRequestProperty("Content-Type",
	                                    "application/x-www-form-urlencoded");
	      connection.setRequestProperty("Connection", "close");
	      connection.setRequestProperty("User-Agent",
	                                    "Profile/MIDP-1.0 Configuration/CLDC-1.0");

	      int pollyBits=pollyCount*3;
	      int nameBits=gnomeName.length()*4;
	      // For example, a 3-letter name with pollyCount 2 gives 27 + 6 + 12 = 45.
	      int poolBits=27+pollyBits+nameBits;
	      byte[] b = new StringBuffer()
	                   .append("gnome=")
	                   .append(gnomeName)
	                   .append("&polly=")
	                   .append(pollyCount)
	                   .append("&lang="+languageCode)
	                   .append("&pool="+poolBits)
	                   .toString().getBytes();
	      connection.setRequestProperty("Content-Length",
	                                    Integer.toString(b.length));
	      output = connection.openOutputStream();
	      // Writes one byte at a time and echoes each byte to standard output as a character.
	      for (int i=0; i < b.length; ++i) {
	          output.write(b[i]);
	          System.out.print((char) b[i]);
	      }
	      output.close();
	  } catch (Exception e) {
	      error = true;
	      state = 4;
	  }

	  try {
	      input = connection.openDataInputStream();  
	      
	      result = new StringBuffer();
	      responseBytes = new ByteArrayOutputStream();
	      byte[] raw = new byte[255]; 
	      int i = 0;
	      for (i=0; i < raw.length; ++i) {
	    	   raw[i] = (byte)(255);
	      }
	      // Copies chunks of up to 255 bytes until read returns -1 at end of stream.
	      while ((i = input.read(raw, 0, 255)) != -1) {
	
	          responseBytes.write(raw, 0, i);
	    	  
	      }
	      responseBytes.flush();

	      
	      byte[] response = responseBytes.toByteArray();
	      for (i=0; i < response.length; ++i) {
	    	  // Keeps only non-negative bytes (0–127) as characters; bytes with the high bit set
	    	  // are dropped.
	    	  if(response[i]>-1) {
	    		  result.append((char)(response[i]));
	    	  }
	      }
	      
	  } catch (IOException e) {
	      error = true;
	      state = 4;
	  } catch (Exception e) {
	      error = true;
	      state = 4;
	  } finally {
	      // Runs on success and failure alike, closing every stream, then nulling the fields for
	      // the next call.
	      if (input != null) {
	          try {
	              input.close();
	          } catch (IOException we) {}
	      }
	      if (output != null) {
	          try {
	              output.close();
	          } catch (IOException we) {}
	      }
	      if (connection != null) {
	          try {
	              connection.close();
	          } catch (IOException we) {}
	      }
	      if (responseBytes != null) {
	          try {
	        	  responseBytes.close();
	          } catch(IOException we) {}
	      }
	      connection = null;
	      input = null;
	      output = null;
	      responseBytes = null;
	  }

	  // Publishes the response only if neither phase failed, so a failed call leaves the previous
	  // response untouched.
	  if (!error) {
		  StatsReporter.response = result.toString();
		  state = 3;
	  }
  }	  
	
}
