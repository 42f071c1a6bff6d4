/*
 * Connects game code to the Android activity and to a remote XML-over-HTTP service. It opens view
 * intents, shows progress and yes/no dialogs on the UI thread, and posts hand-built XML for reward
 * checks, reward confirmation, ranking upload and download, and item-count logging. Most static
 * methods read the static activity field, so setActivity must run before them. Each network method
 * applies the same mobile/Wi-Fi gate, builds an XML body, posts it with Apache HttpClient, and
 * then scans the reply one line at a time. Ranking results and item counters are kept in public
 * static fields that setter and getter methods fill and read between calls.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.daldavel.thirdblade.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.thirdblade.normal.freefull.google.global.android.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * All state is static, so the single instance from getInstance only serves as a handle for
 * setActivity; every caller shares the same activity, dialog and ranking data.
 */
public class WrapperUserDefined {
    /**
     * Holds the last yes/no answer: -1 means nothing chosen yet, 0 means yes and
     * DialogInterface.BUTTON2 (-2) means no. Callers poll it through isSelectedPopup after
     * alertPopup.
     */
    public static int selectedPopupBtn = -1;
    
    /**
     * Only one progress dialog is tracked. ShowProgressDialog replaces it and KillProgressDialog
     * dismisses it, and both touch it only inside runOnUiThread.
     */
    private static ProgressDialog progressDialog = null;
    
    /**
     * Used by nearly every method for resources, system services, encoding and UI-thread posting,
     * so a null value makes those methods throw.
     */
    static MainActivity activity = null;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();
    
    public static WrapperUserDefined getInstance() {
        return wrapperUserDefined;
    }

    /**
     * Although this is an instance method, it writes the static field, so the activity it sets is
     * used by every static method in the class.
     */
    public void setActivity(MainActivity newActivity) {
        activity = newActivity;
    }
    
    // ----------------------------------------JAVA CUSTOMFUNC--------------------------------------//
    public static void YOUR_CUSTOM_FUNCTION() {
        System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
    }    
    // ----------------------------------------JAVA CUSTOMFUNC--------------------------------------//

    public static void GotoMoreGames() {
        // The target address comes from a string resource rather than from a caller argument. No
        // try block surrounds this, so a missing resource or a missing handler throws to the
        // caller.
        String DALDAVEL_URI = activity.getResources().getString(R.string.DaldaVel_URL);
        Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DALDAVEL_URI));
        activity.startActivity(marketIntent);
    }

    /**
     * Puts the popup answer back to the "nothing chosen" value, the same value alertPopup sets
     * before it shows a dialog.
     */
    public static void ResetSelectedPopup() {
        selectedPopupBtn = -1;
    }

    /**
     * Returns 1 when no launch error occurs, including when the launch is skipped because
     * isGoingtostartActivity is already true. Returns 0 when the bytes cannot be decoded or no
     * activity can handle the view intent.
     */
    public static int GotoReview(byte[] url) {
        String str;
        try {
            // Decodes the caller's bytes with the activity's TextEncodingType. An unsupported
            // encoding or a null activity lands in the catch and gives 0.
            str = new String(url, activity.TextEncodingType);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        try {
            // Sets the shared flag before the launch so that a second call arriving before it is
            // cleared opens nothing. Nothing in this class clears the flag, and it stays true even
            // if the launch throws.
            if (false == MainActivity.isGoingtostartActivity) {
                MainActivity.isGoingtostartActivity = true;
                Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(str));
                activity.startActivity(marketIntent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                // The failure path may run off the UI thread, so the notice dialog is posted with
                // runOnUiThread. The method returns 0 without waiting for the dialog.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder popup = new AlertDialog.Builder(activity);
                        popup.setMessage("Google Play Store does not exist in your device.");
                        popup.setPositiveButton("Close", null);
                        popup.show();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }

        return 1;
    }
    
    /**
     * Posts the dismissal to the UI thread and leaves the field set. A later ShowProgressDialog
     * therefore dismisses the same dialog again before it creates a new one.
     */
    public static void KillProgressDialog() {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Returns the integer from the reply's increasegold element. It returns 0 when the network
     * gate fails, the request cannot be built or sent, or no such element is read. If an exception
     * occurs after increasegold was parsed, the value already parsed is still returned.
     */
    public static int sendCheckRewards(int nowGold) {
        int ret = 0;
        
        ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager WM = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Returns early only when mobile network info exists, the mobile network is not connected
        // and the Wi-Fi supplicant state is not COMPLETED. On a device with no mobile network
        // info, the request goes ahead without any Wi-Fi check.
        if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == false) {
                WifiInfo WI = WM.getConnectionInfo();
                if (WI.getSupplicantState() != SupplicantState.COMPLETED) {
                    return ret;
                }
            }
        }
                
        String url = null;
        String verifyString;
        String verifyResultStr;
    
        try
        {   
            // A null device id is sent as the literal NULLERROR, so the request is still sent.
            String udid = WrapperJinterface.GetUDID();
            if(udid==null)
                udid = "NULLERROR";
            // The body is built with CRLF line breaks and one element per line. The reply parser
            // below depends on the same one-tag-per-line layout.
            verifyString = 
                new StringBuffer()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
                .append("<com2ushub type=\"gsa_astar2_gold\" ver=\"1.0.0\" lang=\"eng\">\r\n")
                .append("<udid>").append(udid).append("</udid>\r\n")
                .append("<nowgold>").append(nowGold).append("</nowgold>\r\n")
                .append("</com2ushub>")
                .toString();
            
            // Round-trips the body through the platform default charset and then TextEncodingType
            // before sending. A decoding error returns 0.
            verifyResultStr = new String(verifyString.getBytes(),activity.TextEncodingType);
        } catch(Exception e) {
            e.printStackTrace();
            return ret;
        }
        
        System.out.println(verifyResultStr);

        try {
            url = activity.getResources().getString(R.string.Web_Server_URL);
        } catch(Exception e) {
            e.printStackTrace();
            return ret;
        }

        System.out.println(url);            
        
        try 
        {
            // Both the connect timeout and the read timeout are 3000 ms. A slow server raises an
            // exception that the catch turns into the current ret.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000);
    
            StringEntity sEntity = new StringEntity(verifyResultStr, activity.TextEncodingType);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "text/html");
            httpPost.setEntity(sEntity);
    
            // Runs synchronously on the calling thread, which blocks until the reply arrives or a
            // timeout fires.
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();           
            InputStream ip = resEntity.getContent();
    
            BufferedReader rd = new BufferedReader( new InputStreamReader(ip, activity.TextEncodingType));
            while ((verifyString = rd.readLine()) != null)
            {
                int pos = 0;
                int posNext;
    
                // xml파싱하는 부분임
                pos = verifyString.indexOf("<");
                // Hand-rolled scan: the tag name runs from just after the first '<' to the first
                // '>'. For "<result>100</result>", the tag is substring(1, 7), which is "result",
                // and the value is substring(8, 11), which is "100". A line with '<' but no '>'
                // makes substring throw, and the outer catch handles it.
                if (pos >= 0) {
                    String tagName, value;
                    
                    pos += 1;
                    posNext = verifyString.indexOf(">");
                    // The name is cut at '>' only, so an element with attributes gets a name that
                    // includes them and never matches the checks below.
                    tagName = verifyString.substring(pos, posNext);
                    System.out.println("S: Tag: \"" + tagName + "\"");
    
                    if (tagName.equals("result")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<", pos);
                        value = verifyString.substring(pos, posNext);
                        System.out.println("S: Value: \"" + value + "\"");
                        // Any result other than 100 stops reading the reply. ret keeps whatever it
                        // held, which is 0 unless increasegold came before.
                        if (!value.equals("100")) {
                            break;
                        }
                    }
    
                    if (tagName.equals("resultmsg")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<", pos);
                        value = verifyString.substring(pos, posNext);
                        System.out.println("S: Value: \"" + value + "\"");
                        // The message must equal the exact string "OK|NOT" for reading to
                        // continue; any other text ends the loop.
                        if (!value.equals("OK|NOT")) {
                            break;
                        }
                    }
    
                    if (tagName.equals("increasegold")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<", pos);
                        value = verifyString.substring(pos, posNext);
                        System.out.println("S: Value: \"" + value + "\"");
                        // Integer.parseInt throws on non-numeric text. The catch then returns ret
                        // unchanged, which is 0 if this was the first increasegold.
                        ret = Integer.parseInt(value);
                        System.out.println("S: Value: \"" + ret + "\"");
                    }
                }
            }
            rd.close();
            
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return ret;
    }

    /**
     * Same gate, body layout and reply scan as sendCheckRewards, but it also sends increasedGold,
     * uses a different type attribute and returns nothing. The result and resultmsg checks only
     * decide when to stop reading.
     */
    public static void sendConfirmRewards(int increasedGold, int nowGold) {

        ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager WM = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == false) {
                WifiInfo WI = WM.getConnectionInfo();
                if (WI.getSupplicantState() != SupplicantState.COMPLETED) {
                    return;
                }
            }
        }
                
        
        String verifyString;
        String verifyResultStr;
        String url;
        try {
            String udid = WrapperJinterface.GetUDID();
            if(udid==null)
                udid = "NULLERROR";
            verifyString = 
                new StringBuffer()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
                .append("<com2ushub type=\"gsa_astar2_gold_confirm\" ver=\"1.0.0\" lang=\"eng\">\r\n")
                .append("<udid>").append(udid).append("</udid>\r\n")
                .append("<increasedgold>").append(increasedGold).append("</increasedgold>\r\n")
                .append("<nowgold>").append(nowGold).append("</nowgold>\r\n")
                .append("</com2ushub>")
                .toString();
            
            verifyResultStr = new String(verifyString.getBytes(),activity.TextEncodingType);
    
            // The URL lookup shares the build step's try block, so a missing resource skips the
            // request without a separate error path.
            url = activity.getResources().getString(R.string.Web_Server_URL);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        
        try 
        {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000);
    
            StringEntity sEntity = new StringEntity(verifyResultStr, activity.TextEncodingType);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "text/html");
            httpPost.setEntity(sEntity);
    
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();           
            InputStream ip = resEntity.getContent();
    
            BufferedReader rd = new BufferedReader( new InputStreamReader(ip, activity.TextEncodingType));
            // The reply is read and its result and resultmsg checks can end the scan early, but no
            // value from the reply reaches the caller.
            while ((verifyString = rd.readLine()) != null) {
                int pos = 0;
                int posNext;
    
                // xml파싱하는 부분임
                pos = verifyString.indexOf("<");
                if (pos >= 0) {
                    String tagName, value;
    
                    pos += 1;
                    posNext = verifyString.indexOf(">");
                    tagName = verifyString.substring(pos, posNext);
    
                    if (tagName.equals("result")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<", pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("100")) {
                            break;
                        }
                    }
    
                    if (tagName.equals("resultmsg")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<", pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("OK|NOT")) {
                            break;
                        }
                    }
                }
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Returns true only if a resultmsg of exactly "OK|NOT" is read before any result other than
     * 100. Any exception, a failed network gate or a failed decode gives false.
     */
    public static boolean sendRanking(byte[] urlStr, byte[] hubid, int icon, int val, int mode) {
        boolean ret = false;
        
        ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager WM = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == false) {
                WifiInfo WI = WM.getConnectionInfo();
                if (WI.getSupplicantState() != SupplicantState.COMPLETED) {
                    return ret;
                }
            }
        }
    
        String url = null;
        String verifyString;
        String verifyResultStr;
        try
        {
            String hubId = new String(hubid,activity.TextEncodingType);
            // The ANDROID_ID value is read through Settings.System.getString and sent as did; null
            // becomes NULLERROR.
            String did = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(did==null)
                did = "NULLERROR";

            // Maps mode 1, 2 and 3 to jail, tower and cave. Any other value, including 0 or a
            // negative number, is sent as training.
            String modeStr = "training";
            switch(mode) {
                case 1: modeStr = "jail";break;
                case 2: modeStr = "tower";break;
                case 3: modeStr = "cave";break;
            }

            // Sends icon, score, device id, user id and mode, each on its own line.
            verifyString = 
                new StringBuffer()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
                .append("<com2ushub type=\"gsa_astar2_ranking_set_data\" ver=\"1.0.0\" lang=\"eng\">\r\n")
                .append("<icon>").append(icon).append("</icon>\r\n")
                .append("<score>").append(val).append("</score>\r\n")
                .append("<did>").append(did).append("</did>\r\n")
                .append("<uid>").append(hubId).append("</uid>\r\n")
                .append("<mode>").append(modeStr).append("</mode>\r\n")                
                .append("</com2ushub>")
                .toString();
            
            verifyResultStr = new String(verifyString.getBytes(),activity.TextEncodingType);
        
            // The server address comes from the caller's bytes here, not from the string resource
            // that the reward methods use.
            url = new String(urlStr,activity.TextEncodingType);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try
        {
            // These values go into the HTTP parameters passed to the client, not onto the request
            // as headers. Content-Length is taken from the character count of the unencoded body.
            BasicHttpParams params = new BasicHttpParams();
            params.setParameter("Content-Type", "text/xml");
            params.setParameter("Content-Length", String.valueOf(verifyString.length()));
    
            // Registers plain http on port 80 and https on port 443 so that the caller's URL can
            // use either scheme through the thread-safe connection manager.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
            HttpPost httppost = new HttpPost(url);
        
            StringEntity sEntity = new StringEntity(verifyResultStr,activity.TextEncodingType);
            httppost.setEntity(sEntity);
    
            HttpResponse response = httpClient.execute(httppost);
    
            HttpEntity resEntity = response.getEntity();
            InputStream ip = resEntity.getContent();
    
            BufferedReader rd = new BufferedReader( new InputStreamReader(ip, activity.TextEncodingType));
            while ((verifyString = rd.readLine()) != null)
            {
                int pos = 0;
                int posNext;
    
                // xml파싱하는 부분임
                pos = verifyString.indexOf("<");
                if (pos >= 0)
                {
                    String tagName, value;
    
                    pos += 1;
                    posNext = verifyString.indexOf(">");
                    tagName = verifyString.substring(pos, posNext);
    
                    if (tagName.equals("result"))
                    {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("100"))
                            break;
                    }
    
                    if (tagName.equals("resultmsg"))
                    {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("OK|NOT"))
                            break;
                        // Success is marked only after the message check passes; a result line on
                        // its own never sets ret.
                        ret = true;
                    }
                }
            }
            rd.close();
            // The connection manager is shut down only when parsing ends without an exception. On
            // the exception path this call is skipped.
            httpClient.getConnectionManager().shutdown();
        
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
    
        return ret;
    }
    
    /**
     * rankingCnt counts the completed rank entries from the last RecieveRanking; myRanking is the
     * myrank attribute it last saw.
     */
    public static int rankingCnt = 0;
    public static int myRanking = 0;
    /**
     * The three arrays hold up to 21 entries each. Entry i of each array belongs to the same
     * ranked player.
     */
    public static int[] rankWeapnIcon = new int[21];
    public static int[] rankScore = new int[21];
    public static String[] rankNickName = new String[21];

    /**
     * Fills the shared ranking arrays from the reply and returns true only when the closing root
     * tag is read. A break on a bad result or message, an exception, or a failed gate gives false.
     */
    public static boolean RecieveRanking(byte[] urlStr, byte[] hubid, int mode) {
        boolean ret = false;
        
        ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager WM = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == false) {
                WifiInfo WI = WM.getConnectionInfo();
                if (WI.getSupplicantState() != SupplicantState.COMPLETED) {
                    return ret;
                }
            }
        }
            
        String url = null;
        String verifyString;
        String verifyResultStr;
        try
        {
            // Unlike sendRanking, this body carries only the mode and user id, with no device id.
            String hubId = new String(hubid,activity.TextEncodingType);

            String modeStr = "training";
            switch(mode) {
                case 1: modeStr = "jail";break;
                case 2: modeStr = "tower";break;
                case 3: modeStr = "cave";break;
            }

            verifyString = 
                new StringBuffer()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
                .append("<com2ushub type=\"gsa_astar2_ranking_global\" ver=\"1.0.0\" lang=\"eng\">\r\n")
                .append("<mode>").append(modeStr).append("</mode>\r\n")
                .append("<uid>").append(hubId).append("</uid>\r\n")                
                .append("</com2ushub>")
                .toString();
            
            verifyResultStr = new String(verifyString.getBytes(),activity.TextEncodingType);
        
            url = new String(urlStr,activity.TextEncodingType);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try
        {
            BasicHttpParams params = new BasicHttpParams();
            params.setParameter("Content-Type", "text/xml");
            params.setParameter("Content-Length", String.valueOf(verifyString.length()));
    
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
            HttpPost httppost = new HttpPost(url);
        
            StringEntity sEntity = new StringEntity(verifyResultStr,activity.TextEncodingType);
            httppost.setEntity(sEntity);
    
            HttpResponse response = httpClient.execute(httppost);
    
            HttpEntity resEntity = response.getEntity();
            InputStream ip = resEntity.getContent();
    
            BufferedReader rd = new BufferedReader( new InputStreamReader(ip, activity.TextEncodingType));

            // The count is reset before parsing but the arrays are not cleared, so slots at or
            // beyond the new count keep data from earlier calls.
            rankingCnt = 0;

            while ((verifyString = rd.readLine()) != null) {
                int pos = 0;
                int posNext;
                int posAttr;
    
                // xml파싱하는 부분임
                pos = verifyString.indexOf("<");
                if (pos >= 0) {
                    String tagName, value;
    
                    pos += 1;
                    // Here the tag name ends at the first space if that space comes before '>', so
                    // attributes are split off. For <rankdata myrank="5">, the space is at index 9
                    // and the '>' at 20, which gives the tag rankdata.
                    posNext = verifyString.indexOf(">", pos);
                    posAttr = verifyString.indexOf(" ", pos);
                    if (posAttr >= 0 && posAttr < posNext)
                        posNext = posAttr;
                    tagName = verifyString.substring(pos, posNext);

                    if (tagName.equals("result")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("100"))
                            break;
                    }
    
                    if (tagName.equals("resultmsg")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("OK|NOT"))
                            break;
                    }
    
                    if (tagName.equals("nickname")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        // Each field is written into the slot at the current count. A nickname,
                        // score and icon read before the closing rankdata tag all land in the same
                        // entry.
                        if (rankingCnt < rankNickName.length)
                            rankNickName[rankingCnt] = value;
                    }

                    if (tagName.equals("score")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (rankingCnt < rankScore.length)
                            rankScore[rankingCnt] = Integer.valueOf(value);
                    }

                    if (tagName.equals("icon")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (rankingCnt < rankWeapnIcon.length)
                            rankWeapnIcon[rankingCnt] = Integer.valueOf(value);
                    }

                    // Reads the first attribute name after the tag. For <rankdata myrank="5">, the
                    // name is substring(10, 16), which is "myrank". The value starts two
                    // characters past the '=', which skips the opening quote, and ends at the next
                    // quote, giving 5.
                    if (tagName.equals("rankdata") || tagName.equals("myrankdata")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("=",pos);
                        value = verifyString.substring(pos, posNext);
                        if(value.equals("myrank")) {
                            pos = posNext + 2;
                            posNext = verifyString.indexOf("\"",pos);
                            value = verifyString.substring(pos, posNext);
                            // Set only when a myrank attribute appears. Otherwise the value from
                            // an earlier call remains.
                            myRanking = Integer.valueOf(value); 
                        }
                    }

                    // A closing rankdata or myrankdata tag ends one entry. The count stops growing
                    // at 21, so later entries overwrite slot 21 only if it were in range, which it
                    // is not, so they are dropped.
                    if (tagName.equals("/rankdata") || tagName.equals("/myrankdata")) {
                        if (rankingCnt < rankNickName.length && rankingCnt < rankScore.length
                                && rankingCnt < rankWeapnIcon.length)
                            rankingCnt++;
                    }

                    // Reaching the closing root tag is the only way this method reports success.
                    if (tagName.equals("/com2ushub")){
                        ret = true;
                    }
                }
            }
            rd.close();
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
    
        return ret;
    }

    /**
     * Valid indices for the three Get methods below run from 0 to this count minus one.
     */
    public static int GetRankCnt() {
        return rankingCnt;
    }

    public static int GetMyRank() {
        return myRanking;
    }

    /**
     * idx is not checked. Values outside 0 to 20 throw ArrayIndexOutOfBoundsException, and slots
     * at or beyond GetRankCnt may hold data from an earlier call.
     */
    public static int GetRankWeapIcon(int idx) {
        return rankWeapnIcon[idx];
    }

    public static int GetRankScore(int idx) {
        return rankScore[idx];
    }

    /**
     * Returns the String as an Object. Slots never filled return null.
     */
    public static Object GetRankNickname(int idx) {
        return rankNickName[idx];
    }
    
    /**
     * Set by SetRunDataLog and SetGoldDataLog and read only by SendItemDataLog. They start at 0
     * and keep their last values between sends.
     */
    public static int totalGetRuneCount = 0;
    public static int battleGetRuneCount = 0;
    public static int eventGetRuneCount = 0;
    public static int chargeGetRuneCount = 0;
    public static int totalUseRuneCount = 0;
    public static int totalGetGoldCount = 0;
    public static int battleGetGoldCount = 0;
    public static int eventGetGoldCount = 0;
    public static int chargeGetGoldCount = 0;
    public static int totalUseGoldCount = 0;
        
    /**
     * Sends whatever counters were last stored by the two setters. The reply is scanned with the
     * attribute-aware tag cut, but nothing is returned.
     */
    public static void SendItemDataLog(byte[] urlStr, byte[] hubid) {
        ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager WM = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == false) {
                WifiInfo WI = WM.getConnectionInfo();
                if (WI.getSupplicantState() != SupplicantState.COMPLETED) {
                    return;
                }
            }
        }
                
        String verifyString;
        String verifyResultStr;
        String url;
        try {
            String hubId = new String(hubid,activity.TextEncodingType);
            // Counters map in order: rune1 to rune5 are total gained, battle, event, charge and
            // total used runes, and gold1 to gold5 follow the same order for gold.
            verifyString = 
                new StringBuffer()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n")
                .append("<com2ushub type=\"gsa_astar2_itemlog\" ver=\"1.0.0\" lang=\"eng\">\r\n")
                .append("<uid>").append(hubId).append("</uid>\r\n")
                .append("<rune1>").append(totalGetRuneCount).append("</rune1>\r\n")
                .append("<rune2>").append(battleGetRuneCount).append("</rune2>\r\n")
                .append("<rune3>").append(eventGetRuneCount).append("</rune3>\r\n")
                .append("<rune4>").append(chargeGetRuneCount).append("</rune4>\r\n")
                .append("<rune5>").append(totalUseRuneCount).append("</rune5>\r\n")
                .append("<gold1>").append(totalGetGoldCount).append("</gold1>\r\n")
                .append("<gold2>").append(battleGetGoldCount).append("</gold2>\r\n")
                .append("<gold3>").append(eventGetGoldCount).append("</gold3>\r\n")
                .append("<gold4>").append(chargeGetGoldCount).append("</gold4>\r\n")
                .append("<gold5>").append(totalUseGoldCount).append("</gold5>\r\n")
                .append("</com2ushub>")
                .toString();
            
            verifyResultStr = new String(verifyString.getBytes(),activity.TextEncodingType);

            url = new String(urlStr,activity.TextEncodingType);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        
        try 
        {
            // Uses the simple client with 3000 ms connect and read timeouts, like the reward
            // methods, but takes its URL from the caller like the ranking methods.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000);
    
            StringEntity sEntity = new StringEntity(verifyResultStr, activity.TextEncodingType);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "text/html");
            httpPost.setEntity(sEntity);
    
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();           
            InputStream ip = resEntity.getContent();
    
            BufferedReader rd = new BufferedReader( new InputStreamReader(ip, activity.TextEncodingType));
            while ((verifyString = rd.readLine()) != null) {
                int pos = 0;
                int posNext;
                int posAttr;
    
                // xml파싱하는 부분임
                pos = verifyString.indexOf("<");
                if (pos >= 0) {
                    String tagName, value;
    
                    pos += 1;
                    posNext = verifyString.indexOf(">", pos);
                    posAttr = verifyString.indexOf(" ", pos);
                    if (posAttr >= 0 && posAttr < posNext)
                        posNext = posAttr;
                    tagName = verifyString.substring(pos, posNext);
    
                    // The result and resultmsg checks can only end the scan early; no other tags
                    // are read.
                    if (tagName.equals("result")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("100"))
                            break;
                    }
    
                    if (tagName.equals("resultmsg")) {
                        pos = posNext + 1;
                        posNext = verifyString.indexOf("<",pos);
                        value = verifyString.substring(pos, posNext);
                        if (!value.equals("OK|NOT"))
                            break;
                    }
                }
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores values. Nothing is sent until SendItemDataLog runs.
     */
    public static void SetRunDataLog(int totGet, int battlGet, int eventGet, int chargGet, int totUse) {
        totalGetRuneCount = totGet;
        battleGetRuneCount = battlGet;
        eventGetRuneCount = eventGet;
        chargeGetRuneCount = chargGet;
        totalUseRuneCount = totUse;
    }

    /**
     * Stores the gold counters in the same order SetRunDataLog uses for runes; they appear as
     * gold1 to gold5 in the next item log.
     */
    public static void SetGoldDataLog(int totGet, int battlGet, int eventGet, int chargGet, int totUse) {
        totalGetGoldCount = totGet;
        battleGetGoldCount = battlGet;
        eventGetGoldCount = eventGet;
        chargeGetGoldCount = chargGet;
        totalUseGoldCount = totUse;
    }
    /**
     * Decoding happens on the calling thread, so a bad encoding throws before anything is posted.
     * The dialog itself is built on the UI thread.
     */
    public static void ShowProgressDialog(byte[] message) {
        try {
            final String messageStr = new String(message, activity.TextEncodingType);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Dismisses any dialog still on screen first, so at most one progress dialog
                    // is tracked and a repeated call does not stack spinners.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog  = new ProgressDialog(activity);
                    progressDialog.setMessage(messageStr);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns -1 until the user presses a button on the last alertPopup, then returns 0 for yes or
     * -2 for no.
     */
    public static int isSelectedPopup() {
        return (selectedPopupBtn);
    }

    /**
     * Returns at once, because the dialog is posted to the UI thread. The caller learns the answer
     * by polling isSelectedPopup.
     */
    public static void alertPopup(byte[] title, byte[] message) {

        try {
            final String titleStr = new String(title, activity.TextEncodingType);
            final String messageStr = new String(message, activity.TextEncodingType);
            // The answer is reset before posting, so a poll that comes in before the user presses
            // anything reads -1. Dismissing the dialog without pressing a button also leaves -1.
            selectedPopupBtn = -1;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder popup = new AlertDialog.Builder(activity);
                    popup.setTitle(titleStr);
                    popup.setMessage(messageStr);
                    popup.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // BUTTON1 is -1, the "nothing chosen" value, so yes is recorded as 0 like MessageDialog's OK.
                            selectedPopupBtn = 0;
                        }
                    });
                    popup.setNeutralButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The no button uses the neutral slot but records BUTTON2, so callers
                            // must compare against -2.
                            selectedPopupBtn = DialogInterface.BUTTON2;
                        }
                    });
                    popup.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Wall-clock time in milliseconds since the epoch, so changes to the device clock affect it.
     */
    public static long GetCurrTimeMillis(){
        return System.currentTimeMillis();
    }
    
    /**
     * Unlike the gate in the request methods, this checks only the active network. It returns 1
     * when that network exists and is connected, and 0 otherwise, including when there is no
     * active network.
     */
    public static int CheckNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
            return 1;
        else
            return 0;
        
    }
}
