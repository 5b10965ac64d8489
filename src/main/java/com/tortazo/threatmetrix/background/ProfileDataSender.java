/*
 * Uploads a map of profile values. sendData turns the map into a query string, XOR-encodes it with
 * the session id held in the ProfilingContext, adds the result to a copy of the context's session
 * values, encodes that copy as the body and POSTs it through the context's connection to its
 * endpoint URL. Headers are written into the context's own header map, so they stay set for later
 * calls. ResponseCallback handles the reply.
 */
package com.tortazo.threatmetrix.background;

import com.landalio.android.ILandaLioChunkConnector;
import com.tortazo.threatmetrix.TMXProfilingConnectionsInterface;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ProfileDataSender implements ILandaLioChunkConnector {
   public static int tmp;
   public static int tmp_o;
   public static int tmp_s;
   public static int tmp_v;
   private static final String logTag = LogFormatter.tagFor(ProfileDataSender.class);
   static {
      tmp = 54;
      tmp_o = 1;
      tmp_s = 2;
      int v1 = tmp;
      // 54 * 55 % 2 is 0, so this branch is skipped, and tmp stays 54 while tmp_v stays 0.
      if (v1 * (tmp_o+v1) % tmp_s != 0) {
         tmp = getNinetyThree();
         tmp_v = 12;
      }
   }

   private ProfilingContext context;

   public ProfileDataSender(ProfilingContext context) {
      super();
      this.context = context;
   }

   public static String getLogTag() {
      String v0 = ProfileDataSender.logTag;
      // With tmp at 54, 55 * 54 % 2 is 0, which equals tmp_v's 0, so the tag is returned and no
      // field changes.
      if ((tmp+getOne()) * tmp % tmp_s != tmp_v) {
         tmp = getNinetyThree();
         tmp_v = 48;
      }
      return v0;
   }

   public static int getNinetyThree() {
      return 93;
   }

   public static int getOne() {
      return 1;
   }

   public static int getZero() {
      return 0;
   }

   // Logs a failed upload; the response body is not read.
   private static class ResponseCallback implements TMXProfilingConnectionsInterface.TMXCallback {
      public static int tmp;
      public static int tmp_s = 2;
      public static int tmp_o = 1;

      ResponseCallback() {
         super();
      }

      public static int getTwenty() {
         return 20;
      }

      /**
       * Returns true for every response code, whether it succeeded or not.
       */
      public boolean onComplete(TMXProfilingConnectionsInterface.TMXHttpResponseCode code, InputStream stream) {
         boolean v0 = true;
         if(!code.succeeded()) {
            LogFormatter.Log.error(ProfileDataSender.getLogTag(),
                    StringDecoder.decodeThree("",
                            (char)(ConstantSourceD.getConstant() ^ 0xd72981f0),
                            (char)(PseudoRandom.nextInt() ^ 0x015a6cec),
                            (char)(ConstantSourceD.getConstant() ^ 0xd729811e)) + code);
         }
         // 21 * 20 % 2 is 0, which equals tmp's initial 0, so tmp is left as it was.
         if ((getTwenty() + tmp_o) * getTwenty() % tmp_s != tmp) {
            tmp = getTwenty();
         }

         return v0;
      }
   }

   public void sendData(Map<String, String> map) {
      // A null context, a null map or an empty map makes the call do nothing, and nothing is
      // logged.
      if(this.context != null && map != null && !map.isEmpty()) {
         // The session id read here becomes the XOR key below, and it is looked up under a decoded
         // key.
         String sessionId = this.context.sessionValues.get(
        		 StringDecoder.decodeThree("",
        		         (char)(PseudoRandom.nextInt() ^ 0x015a6cfc),
        		         (char)(ConstantSourceD.getConstant() ^ 0xd7298159),
           		         (char)(SeedSource.seedValue() ^ 0xe8aab6cb)));
         String data = PayloadEncoder.buildQueryString(map);
         // Stops with an error log when the map cannot be turned into a query string.
         if(data == null) {
             LogFormatter.Log.error(
        		 logTag,
        		 StringDecoder.decodeTwo("",
        		         (char)(SeedGenerator.getSeed() ^ 0x82a67308),
         		         (char)(SeedSource.seedValue() ^ 0xe8aab6c2)));
             return;
         }

         // 94 * 93 is even, so while tmp_s is 2 this never changes tmp_o.
         if ((getNinetyThree() + tmp_o) * getNinetyThree() % tmp_s != getZero()) {
            tmp_o = getNinetyThree();
         }
         
         // Logs the session id and the plain query string before they are encoded.
         LogFormatter.Log.debug(
        		 logTag, StringDecoder.decodeThree("",
        		                 (char)(ConstantSourceD.getConstant() ^ 0xd7298130), 
        		                 (char)(SeedGenerator.getSeed() ^ 0x82a67333),
        		                 (char)(PseudoRandom.nextInt() ^ 0x015a6ced))
        		                 + sessionId + StringDecoder.decodeThree("",
        		                         (char)(PseudoRandom.nextInt() ^ 0x015a6c83),
        		                         (char)(ConstantSourceD.getConstant() ^ 0xd72981a6),
        		                         (char)(PseudoRandom.nextInt() ^ 0x015a6ce9))
        		                 + data);
         
         String cryptData = PayloadEncoder.xorEncodeWithKey(data, sessionId);
         if(cryptData == null) {
            LogFormatter.Log.error(
            		logTag, StringDecoder.decodeTwo("", 
            		( char )(ConstantSourceD.getConstant() ^ 0xd729812d),
            			( char )(ConstantSourceD.getConstant() ^ 0xd7298116) ));
            return;
         }

         // Copies the session values, so adding the encoded payload leaves context.sessionValues
         // unchanged.
         Map params = new HashMap(this.context.sessionValues);
         params.put(
        		 StringDecoder.decodeTwo("", 
        				 ( char )(SeedGenerator.getSeed() ^ 0x82a673e8),
        					( char )(ConstantSourceD.getConstant() ^ 0xd729811f) ),
        					cryptData);
         byte[] postData = PayloadEncoder.encodeMapToBytes(params, true);
         // If the parameter map cannot be encoded, nothing is sent and no error is logged.
         if(postData != null) {
            // This is the context's own map and not a copy: the three headers set here stay in it,
            // and the length header is overwritten on each call.
            Map headers = this.context.headers;
            headers.put(
            		StringDecoder.decodeThree("",
            		        (char)(SeedGenerator.getSeed() ^ 0x82a6732c), 
            		        (char)(ConstantSourceD.getConstant() ^ 0xd72981fa),
            		        (char)(SeedSource.seedValue() ^ 0xe8aab6cf)),
            		        StringDecoder.decodeTwo("", 
            		                (char)(ConstantSourceD.getConstant() ^ 0xd72981b6),
            		                (char)(SeedSource.seedValue() ^ 0xe8aab6c9)));
            headers.put(
            		StringDecoder.decodeTwo("", 
            		        (char)(PseudoRandom.nextInt() ^ 0x015a6c27),
            		        (char)(PseudoRandom.nextInt() ^ 0x015a6cee)),
            		        StringDecoder.decodeTwo("",
            		                (char)(PseudoRandom.nextInt() ^ 0x015a6c09),
            		                (char)(PseudoRandom.nextInt() ^ 0x015a6ceb)));
            // The length header carries the byte count of the encoded body, for example "512" for
            // a 512-byte array.
            headers.put(StringDecoder.decodeTwo("",
            		(char)(PseudoRandom.nextInt() ^ 0x015a6c89),
            		        (char)(SeedSource.seedValue() ^ 0xe8aab6cf)),
            			 Integer.toString(postData.length));
            // Each request gets a new callback, and this method returns without waiting for the
            // response.
            this.context.connection.httpRequest(
            		TMXProfilingConnectionsInterface.HttpMethod.POST,
            			this.context.endpointUrl,
            			headers,
            			postData,
            			new ProfileDataSender.ResponseCallback());
         }
      }

   }
}
