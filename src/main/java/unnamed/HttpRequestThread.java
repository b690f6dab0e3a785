/*
 * Performs one HTTP request on its own thread and reports every phase to a MessageHandler.
 * handleEvent receives progress codes 0 to 7 in order: connected, body stream opened, body
 * written, response code, input opened, content length, bytes read so far, done. handleMessage
 * receives an error code and the exception, and handleBytes receives the whole response body.
 * RequestTracker.begin is called again after each reported step, and RequestTracker.end runs in
 * the finally block once the try has been entered. Method codes are 0 GET, 1 POST, 2 PUT, 3 DELETE
 * and 4 HEAD.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestThread extends Thread {
   private final int requestId;
   private final MessageHandler listener;
   private final byte method;
   private final String url;
   private final byte[] body;
   private final boolean formEncoded;

   HttpRequestThread(int requestId, MessageHandler listener, byte method, String url, byte[] body, boolean formEncoded) {
      this.requestId = requestId;
      this.listener = listener;
      this.method = method;
      this.url = url;
      this.body = body;
      this.formEncoded = formEncoded;
   }

   public final void run() {
      RequestTracker.begin(this.requestId);
      HttpConnection connection = null;
      InputStream input = null;
      OutputStream output = null;

      try {
         // If the HTTP connection API cannot be loaded, error code 0 is reported and the thread
         // returns before anything is opened.
         Class.forName("javax.microedition.io.HttpConnection");
      } catch (Exception error) {
         this.listener.handleMessage(this.requestId, 0, error);
         return;
      }

      try {
         String connectUrl;
         // PUT and DELETE are sent as POST with a method override parameter
         switch(this.method) {
         case 2:
            connectUrl = new StringBuffer().append(this.url).append("?_method=PUT").toString();
            break;
         case 3:
            connectUrl = new StringBuffer().append(this.url).append("?_method=DELETE").toString();
            break;
         default:
            connectUrl = this.url;
         }

         // READ_WRITE is needed because a body may be written before
         // the response is read.
         connection = (HttpConnection)Connector.open(connectUrl, Connector.READ_WRITE, false);
         // Event 0 is reported only after Connector.open has returned, so the listener never sees
         // it for a failed open.
         this.listener.handleEvent(this.requestId, 0, null);
         RequestTracker.begin(this.requestId);
         boolean hasBody = false;
         // For any other method code, no request method is set and hasBody stays false.
         switch(this.method) {
         case 0:
            connection.setRequestMethod("GET");
            break;
         case 1:
         case 2:
         case 3:
            connection.setRequestMethod("POST");
            hasBody = true;
            break;
         case 4:
            connection.setRequestMethod("HEAD");
         }

         String userAgent = GameBase.getPlatform();
         // The platform string is used as the user agent when present, with a MIDP/CLDC profile
         // string as the fallback.
         connection.setRequestProperty("User-Agent", userAgent == null ? "Profile/MIDP-2.0 Configuration/CLDC-1.0" : userAgent);
         connection.setRequestProperty("Content-Language", "en-US");
         connection.setRequestProperty("Connection", "close");
         // A body is sent only for codes 1 to 3 and only if it is non-null, and Content-Length is
         // its byte count. A PUT or DELETE with a null body is therefore sent as a bare POST.
         if (hasBody && this.body != null) {
            connection.setRequestProperty("Content-Type", this.formEncoded ? "application/x-www-form-urlencoded" : "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(this.body.length));
            output = connection.openDataOutputStream();
            this.listener.handleEvent(this.requestId, 1, null);
            RequestTracker.begin(this.requestId);
            output.write(this.body);
            this.listener.handleEvent(this.requestId, 2, null);
            RequestTracker.begin(this.requestId);
         }

         // A failure to read the response code is reported as error 1 without aborting, so the
         // body is still read.
         try {
            int responseCode = connection.getResponseCode();
            this.listener.handleEvent(this.requestId, 3, new Integer(responseCode));
            RequestTracker.begin(this.requestId);
         } catch (Exception error) {
            this.listener.handleMessage(this.requestId, 1, error);
         }

         input = connection.openDataInputStream();
         this.listener.handleEvent(this.requestId, 4, null);
         RequestTracker.begin(this.requestId);
         // HttpConnection.getLength returns -1 when the server gives no length, and that -1 is
         // passed on in event 5 unchanged.
         int contentLength = (int)connection.getLength();
         this.listener.handleEvent(this.requestId, 5, new Integer(contentLength));
         RequestTracker.begin(this.requestId);
         ByteArrayBuilder buffer = new ByteArrayBuilder();
         byte[] chunk = new byte[1024];
         int total = 0;

         int read;
         // The body is read in chunks of up to 1024 bytes, and event 6 carries the running total.
         // For example, a 2500-byte body read in full chunks reports 1024, 2048 and 2500.
         while((read = input.read(chunk, 0, chunk.length)) != -1) {
            buffer.append(chunk, 0, read);
            total += read;
            this.listener.handleEvent(this.requestId, 6, new Integer(total));
            RequestTracker.begin(this.requestId);
         }

         byte[] data = buffer.getData();
         this.listener.handleBytes(this.requestId, data);
         this.listener.handleEvent(this.requestId, 7, null);
      } catch (ClassCastException error) {
         this.listener.handleMessage(this.requestId, 2, error);
      } catch (Exception error) {
         this.listener.handleMessage(this.requestId, 3, error);
      } finally {
         RequestTracker.end(this.requestId);
         if (input != null) {
            try {
               input.close();
            } catch (Exception error) {
               this.listener.handleMessage(this.requestId, 4, error);
            }
         }

         if (output != null) {
            try {
               output.close();
            } catch (Exception error) {
               this.listener.handleMessage(this.requestId, 6, error);
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception error) {
               this.listener.handleMessage(this.requestId, 5, error);
            }
         }

      }

   }
}
