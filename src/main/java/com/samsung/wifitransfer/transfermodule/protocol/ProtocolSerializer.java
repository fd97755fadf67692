/*
 * Converts protocol messages to and from JSON with Gson. Deserializing first parses the text with
 * org.json to read the integer type and check for a status key. From those two it picks a request
 * class or an OK/NOK reply class, and Gson then fills a fresh instance of that class.
 * serializeStartMessage builds its JSON by hand so the file list is written item by item, and it
 * empties the message's own list on the way.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.Gson;
import com.samsung.wifitransfer.utils.SLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSerializer {

    /**
     * Gson writes the fields of the runtime class, including the inherited guid and type; under
     * Gson's default settings a null field is left out.
     */
    public static String serialize(IBaseMessage message) {
        return new Gson().toJson(message);
    }

    /**
     * Any JSON with a status key is treated as a reply. E.g. {"type":7,"status":"NOK"} selects
     * AddFileResponseNOK, while {"type":5} selects ConnectMessage. Malformed text or a missing
     * type key throws JSONException inside the try, which leads to the null return.
     */
    public static IBaseMessage deserialize(String jsonStr) {
        Class messageClass = null;

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            int type = jsonObj.getInt("type");

            if (jsonObj.has("status")) {
                String status = jsonObj.getString("status");
                messageClass = deserializeResponse(type, status);
            } else {
                messageClass = deserializeMessage(type);
            }
        } catch (JSONException e) {
            // On a parse error messageClass stays null.
            e.printStackTrace();
            SLog.Log("ProtocolSerializer.deserialize", e.getMessage());
        }

        // Returns null on a parse error or when no class matches, for example for a response of
        // type RESUME, REPORT_PROGRESS or CANCEL_INTENT.
        if (messageClass == null) {
            return null;
        }
        // The text is parsed a second time, now by Gson into the chosen class; the raw Class type
        // makes the cast necessary.
        return (IBaseMessage) new Gson().fromJson(jsonStr, messageClass);
    }

    /**
     * Requests: each defined code maps to its class and any other code falls back to ErrorMessage,
     * so this never returns null.
     */
    private static Class deserializeMessage(int type) {

        Class messageClass;

        switch (type)
        {
            case MessageTypes.START:
                messageClass = StartMessage.class;
                break;
            case MessageTypes.RESUME:
                messageClass = ResumeMessage.class;
                break;
            case MessageTypes.CANCEL_ALL:
                messageClass = CancelAllMessage.class;
                break;
            case MessageTypes.COMPLETED:
                messageClass = CompletedMessage.class;
                break;
            case MessageTypes.ERROR:
                messageClass = ErrorMessage.class;
                break;
            case MessageTypes.CONNECT:
                messageClass = ConnectMessage.class;
                break;
            case MessageTypes.DISCONNECT:
                messageClass = DisconnectMessage.class;
                break;
            case MessageTypes.ADD_FILE:
                messageClass = AddFileMessage.class;
                break;
            case MessageTypes.CANCEL_FILE:
                messageClass = CancelFileMessage.class;
                break;
            case MessageTypes.CANCEL_INTENT:
                messageClass = CancelFileIntentMessage.class;
                break;
            case MessageTypes.REPORT_PROGRESS:
                messageClass = ReportProgressMessage.class;
                break;
            default:
                messageClass = ErrorMessage.class;
                break;
        }

        return messageClass;
    }

    /**
     * Replies: each mapped type splits on the exact text OK, so any other status, including a
     * different letter case, gives the NOK class. ERROR always gives ErrorResponseOK.
     */
    private static Class deserializeResponse(int type, String status) {

        Class messageClass = null;

        switch (type)
        {
            case MessageTypes.START:
                if (status.equals("OK")) {
                    messageClass = StartResponseOK.class;
                } else {
                    messageClass = StartResponseNOK.class;
                }
                break;
            case MessageTypes.CANCEL_ALL:
                if (status.equals("OK")) {
                    messageClass = CancelAllResponseOK.class;
                } else {
                    messageClass = CancelAllResponseNOK.class;
                }
                break;
            case MessageTypes.COMPLETED:
                if (status.equals("OK")) {
                    messageClass = CompletedResponseOK.class;
                } else {
                    messageClass = CompletedResponseNOK.class;
                }
                break;
            case MessageTypes.ERROR:
                messageClass = ErrorResponseOK.class;
                break;
            case MessageTypes.CONNECT:
                if (status.equals("OK")) {
                    messageClass = ConnectResponseOK.class;
                } else {
                    messageClass = ConnectResponseNOK.class;
                }
                break;
            case MessageTypes.DISCONNECT:
                if (status.equals("OK")) {
                    messageClass = DisconnectResponseOK.class;
                } else {
                    messageClass = DisconnectResponseNOK.class;
                }
                break;
            case MessageTypes.ADD_FILE:
                if (status.equals("OK")) {
                    messageClass = AddFileResponseOK.class;
                } else {
                    messageClass = AddFileResponseNOK.class;
                }
                break;
            case MessageTypes.CANCEL_FILE:
                if (status.equals("OK")) {
                    messageClass = CancelFileResponseOK.class;
                } else {
                    messageClass = CancelFileResponseNOK.class;
                }
                break;
        }

        return messageClass;
    }

    /**
     * Requires at least one file, because the first is read with get(0) before the loop. The
     * message is changed on the way: the list it returned is cleared and its files field set to
     * null, so the caller's list is empty afterwards.
     */
    public static String serializeStartMessage(StartMessage pMessage) {
        List<FileInfo> filesToSerialize = new ArrayList<>();
        filesToSerialize.addAll(pMessage.getFiles());
        pMessage.getFiles().clear();
        // With files null, Gson omits that key, so the base JSON ends with the other fields and a
        // closing brace.
        pMessage.setFiles(null);

        // The files are appended by hand to the serialized message
        StringBuilder json = new StringBuilder(serialize(pMessage));
        // Drops that closing brace so files can be added as one more key. E.g.
        // {"guid":"g","type":0} becomes {"guid":"g","type":0,"files":[{…},{…}]}.
        int index = json.lastIndexOf("}");
        json.deleteCharAt(index);
        json.append(",\"files\":[");

        // The first file goes in without a separator and each later one after a comma, so the
        // array has no stray comma.
        json.append(new Gson().toJson(filesToSerialize.get(0)));

        for (int i = 1; i < filesToSerialize.size(); i++) {
            json.append(",");
            json.append(new Gson().toJson(filesToSerialize.get(i)));
        }

        json.append("]}");

        SLog.Log("Mira", json.toString());

        return json.toString();
    }

}
