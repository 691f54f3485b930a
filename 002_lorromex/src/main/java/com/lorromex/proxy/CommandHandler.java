/*
 * Turns a request of the form command?key=value&key=value into a command run and an XML reply. The
 * command name and each key are lowercased and looked up in Server.Command and Server.Param. Each
 * Param validates its value into one shared CaptureRequest, which Command.execute then reads. Any
 * unknown or invalid key stops the request before execution, and every failure becomes a response
 * code and text in the same XML envelope as a success.
 */
package com.lorromex.proxy;

import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.common.ResourceProvider;
import com.lorromex.proxy.Server.Command;
import com.lorromex.proxy.Server.Param;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CommandHandler implements ResourceProvider {

    final ProxyServer server;
    boolean awtWarmedUp;

    CommandHandler(ProxyServer server) {
        this.server = server;
        awtWarmedUp = false;
    }

    /**
     * Every reply is XML, whatever the path.
     */
    public String getContentType(String path) {
        return "text/xml";
    }

    @SuppressWarnings("unchecked")
    public InputStream openResource(String resource) {
        ResponseCode response = ResponseCode.OK;
        String responseText = "";
        String responseXml = "";
        Command command = null;

        try {
          // Only the first ? splits, so a later ? stays inside the parameters.
          String[] parts = resource.split("\\?", 2);
          try {
              // Lowercasing makes the match case-insensitive, so SHUTDOWN finds the same constant
              // as shutdown.
              command = Command.valueOf(parts[0].toLowerCase());
          } catch(IllegalArgumentException iae) {
              throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, "Unknown command: " + parts[0]);
          }

          Logger.debug("Got command: " + command);

          if(OsInfo.isMacOsX() && !awtWarmedUp) {
              //Warm up AWT/Swing once on the Mac.
              Logger.debug("Making sure AWT/Swing is going to work for mac");
              EventQueue.invokeLater(new AwtWarmupTask(this));
              awtWarmedUp = true;
          }

          List<String> unknownParams = new ArrayList<>();
          Map<String, String> badParams = new HashMap<>();
          // One request object is passed to every validate call and then to execute.
          CaptureRequest props = new CaptureRequest();
          if (parts.length > 1) {
              String[] args = parts[1].split("&");
              for (String arg : args) {
                  // The value is all text after the first '=', so "a=b=c" gives the value "b=c".
                  // The server has URL-decoded the whole request already.
                  String[] argParts = arg.split("=", 2);
                  String argKey = argParts[0];
                  String argValue = argParts.length > 1 ? argParts[1] : "";

                  try {
                      // Empty values are rejected before the key is looked up, so b= is reported
                      // as NO VALUE GIVEN even if b is not a known Param.
                      if (argValue.length() > 0) {
                          String error = Param.valueOf(argKey.toLowerCase()).validate(argValue, props);
                          if (error == null) {
                              Logger.debug("Got arg: " + argKey + " = " + argValue);
                          } else {
                              badParams.put(argKey, error);
                              Logger.debug("Got BAD arg: " + argKey + " = " + argValue);
                          }
                      } else {
                          badParams.put(argKey, "NO VALUE GIVEN");
                          Logger.debug("Got BAD arg: " + argKey + " = " + argValue);
                      }
                  } catch (IllegalArgumentException iae) {
                      // Param.valueOf throws when the key names no constant, so the key is
                      // reported as unknown.
                      unknownParams.add(argKey);
                      Logger.debug("Got UNKNOWN arg: " + argKey + " = " + argValue);
                  }
              }
          }

          // All problems are gathered before failing, so one reply lists every bad key, one per
          // line: unknown ones first, then invalid ones in HashMap order.
          if(!unknownParams.isEmpty() || !badParams.isEmpty()) {
              String errorMessage = "";
              for(String p : unknownParams) {
                  if(errorMessage.length() > 0) {
                      errorMessage += "\n";
                  }
                  errorMessage += "Unknown param \"" + p + "\"";
              }
              for(Map.Entry<String, String> e : badParams.entrySet()) {
                  if(errorMessage.length() > 0) {
                      errorMessage += "\n";
                  }
                  errorMessage += "Invalid param \"" + e.getKey() + "\" (" + e.getValue() + ")";
              }
              throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, errorMessage);
          }

          try {
              responseXml = command.execute(props);
          } catch(MissingParams e) {
              String missing = "";
              for(Param param : (List<Param>) e.missingParams) {
                  if(missing.length() > 0) {
                      missing += ", ";
                  }
                  missing += param;
              }
              throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, "Missing param(s): " + missing);
          }
        } catch(ErrorResponseCode e) {
          response = e.responseCode;
          responseText = e.responseText;
        } catch(Throwable t) {
          // Any other failure returns EXCEPTION with empty text; the details go only to the log.
          response = ResponseCode.EXCEPTION;
          Logger.error("Failed to running request: " + resource, t);
        }

        // The placeholders are filled by plain string replacement. & is escaped first so the &lt;
        // and &gt; added after it are not turned into &amp;lt;. The command's own XML goes in
        // unescaped, indented two more spaces per line.
        String resultXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<response>\n" +
                "  <result>\n" +
                "    <code>RESPONSE_CODE</code>\n" +
                "    <text>RESPONSE_TEXT</text>\n" +
                "  </result>\n" +
                "  RESPONSE_EXTRA\n" +
                "</response>";

        //The response text can contain request input, so escape it for XML.
        resultXml = resultXml
                .replace("RESPONSE_CODE", response.name())
                .replace("RESPONSE_TEXT", responseText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .replace("RESPONSE_EXTRA", responseXml.replace("\n", "\n  "));

        Logger.debug("Responding to command: " + command + "\n" + resultXml);
        // Encoded as UTF-8 to match the encoding declared in the header.
        return new ByteArrayInputStream(resultXml.getBytes(Charset.forName("UTF-8")));
    }
}
