package com.lorromex.proxy;

import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import com.lorromex.common.ResourceHandler;
import com.lorromex.proxy.Server.Command;
import com.lorromex.proxy.Server.ErrorResponseCode;
import com.lorromex.proxy.Server.MissingParams;
import com.lorromex.proxy.Server.Param;
import com.lorromex.proxy.Server.ResponseCode;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements a ResourceHandler which handles the server's commands. It maps commands to
 * enums and parses arguments. It calls the handler for each enum to implement each command
 * and returns the XML response.
 */
class CommandHandler implements ResourceHandler {
    /**
     * The owning capture server.
     */
    final CaptureServer server;

    /**
     * Did we already start up the AWT/Swing thread?
     */
    boolean awtStarted;

    /**
     * Creates the new handler.
     */
    CommandHandler(CaptureServer server) {
        this.server = server;
        awtStarted = false;
    }

    /**
     * Gets the mime type for a given resource name. We just respond for XML all the time.
     */
    public String getMimeType(String resource) {
        return "text/xml";
    }

    /**
     * Responds to a given resource and returns the InputStream for the XML response.
     */
    public InputStream respond(String resource) {
        // Default response code value and text result (if any).
        ResponseCode responseCode = ResponseCode.OK;
        String responseText = "";
        String responseExtra = "";
        Command command = null;

        try {
            // Split the command from its parameters.
            String[] sides = resource.split("\\?", 2);

            // Who is it?
            try {
                // valueOf matches enum constant names exactly, so the command is lowercased first;
                // any case of a known name is accepted, and an unknown name becomes an
                // INVALID_PARAMS response instead of an exception.
                command = Command.valueOf(sides[0].toLowerCase());
            }
            catch (IllegalArgumentException e) {
                throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, "Unknown command: " + sides[0]);
            }
            Log.debug("Got command: " + command);

            // If this is mac osx, make sure the AWT thread is going if it hasn't been started
            // yet.
            if (OsUtil.isMacOsX() && !awtStarted) {
                Log.debug("Making sure AWT/Swing is going to work for mac");
                // Posting an empty task makes AWT start its event dispatch thread on the first
                // command; awtStarted keeps this to once per handler.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // Do nothing.
                    }
                });
                awtStarted = true;
            }

            // Collect the arguments.
            List<String> unknownParams = new ArrayList<String>();
            Map<String,String> invalidParams = new HashMap<String,String>();
            CommandParams params = new CommandParams();
            if(sides.length > 1) {
                for(String arg : sides[1].split("&")) {
                    // Get the key and value.
                    String[] keyvalue = arg.split("=", 2);
                    String key = keyvalue[0];
                    String value = keyvalue.length > 1 ? keyvalue[1] : "";
                    try {
                        // An empty value, as in "name=" or a bare "name", is reported as invalid
                        // and is never passed to the parameter.
                        if(value.length() > 0) {
                            // Param.apply returns null on success or an error text; a key that
                            // names no Param throws IllegalArgumentException from valueOf and is
                            // counted as unknown.
                            String error = Param.valueOf(key.toLowerCase()).apply(value, params);
                            if(error == null) {
                                Log.debug("Got arg: " + key + " = " + value);
                            }
                            else {
                                // Keyed by name, so a repeated invalid parameter is listed once,
                                // with its last error.
                                invalidParams.put(key, error);
                                Log.debug("Got BAD arg: " + key + " = " + value);
                            }
                        }
                        else {
                            invalidParams.put(key, "NO VALUE GIVEN");
                            Log.debug("Got BAD arg: " + key + " = " + value);
                        }
                    }
                    catch(IllegalArgumentException e) {
                        unknownParams.add(key);
                        Log.debug("Got UNKNOWN arg: " + key + " = " + value);
                    }
                }
            }

            // Were there unknown or invalid arguments?
            if(!unknownParams.isEmpty() || !invalidParams.isEmpty()) {
                String paramError = "";
                // List out all the parameters passed.
                for(String param : unknownParams) {
                    if(paramError.length() > 0) {
                        paramError += "\n";
                    }
                    paramError += "Unknown param \"" + param + "\"";
                }
                // All those no values given or has a setting exception.
                for(Map.Entry<String,String> e : invalidParams.entrySet()) {
                    if(paramError.length() > 0) {
                        paramError += "\n";
                    }
                    paramError += "Invalid param \"" + e.getKey() + "\" (" + e.getValue() + ")";
                }
                throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, paramError);
            }

            // Run it.
            try {
                // Only a command that gets past parameter checking runs; its returned XML fragment
                // is placed inside the response unescaped.
                responseExtra = command.execute(params);
            }
            catch(MissingParams e) {
                // TODO: Clean up code duplication
                String paramError = "";
                // List out all the missing parameters.
                for(Param param : e.missingParams) {
                    if(paramError.length() > 0) {
                        paramError += ", ";
                    }
                    paramError += param;
                }
                throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, "Missing param(s): " + paramError);
            }
        }
        // Report the error code and text.
        catch(ErrorResponseCode e) {
            responseCode = e.responseCode;
            responseText = e.responseText;
        }
        // Any unexpected error is reported as an exception.
        catch(Throwable e) {
            responseCode = ResponseCode.EXCEPTION;
            Log.error("Failed to running request: " + resource, e);
        }

        // Create the output.
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
            "<response>\n" +
            "  <result>\n" +
            "    <code>RESPONSE_CODE</code>\n" +
            "    <text>RESPONSE_TEXT</text>\n" +
            "  </result>\n" +
            "  RESPONSE_EXTRA\n" +
            "</response>";
        // RESPONSE_CODE is replaced first, then RESPONSE_TEXT, then RESPONSE_EXTRA, each on the
        // string the previous call produced; "&" is escaped before "<" and ">" so the entities
        // they add are not escaped twice.
        data = data.
            replace("RESPONSE_CODE", responseCode.name()).
            // Escape the text, it may contain parameter names from the request.
            replace("RESPONSE_TEXT", responseText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).
            // Indent the response extra data.
            replace("RESPONSE_EXTRA", responseExtra.replace("\n", "\n  "));

        Log.debug("Responding to command: " + command + "\n" + data);
        // Encode as UTF-8 to match the encoding declared in the header.
        return new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
    }
}
