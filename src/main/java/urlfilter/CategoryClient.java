/*
 * Asks a remote category server which categories a URL belongs to. getCategories normalizes the
 * URL, builds a JSON Check request and passes it to sendRequest. sendRequest opens a POST
 * connection, writes the body with writeRequestBody and parses the reply with readResponse. A
 * transport or parse failure inside sendRequest becomes a null result, which getCategories turns
 * into a thrown exception, so callers see each failure as an exception.
 */
package urlfilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLカテゴリチェッククラス 2.x用
 */
public class CategoryClient {

    private static CategoryClient _instance;

    public static CategoryClient getInstance() {

        if (_instance == null) {
            _instance = new CategoryClient();
        }
        return _instance;
    }

    /**
     * カテゴリ取得
     * @param url
     * @return
     */
    public List<String> getCategories(String url) {

        try {
            URL parsed = new URL(url);
            // Rebuilds the URL with its host passed through IDN.toASCII, so a non-ASCII host is
            // sent in ASCII form. getFile keeps the path and query but drops any #fragment, and a
            // port of -1 stands for no explicit port.
            URL asciiUrl = new URL(parsed.getProtocol(), IDN.toASCII(parsed.getHost()), parsed.getPort(), parsed.getFile());
            url = asciiUrl.toString();

            JSONObject json = new JSONObject();
            json.put("Version", "2.0-002");
            json.put("Command", "Check");
            json.put("Url",     url);

            JSONArray subArr = new JSONArray();
            subArr.put("Manual");
            subArr.put("example:20120829-01");
            json.put("Policy",  subArr);

            JSONObject resultJson = sendRequest(json.toString());

            // トランザクション失敗チェック
            if(resultJson == null || !"0000".equals(resultJson.getString("Status"))) {
                // A null reply, which comes from an IO or JSON error caught in sendRequest, is
                // treated as a failure, as is any Status other than 0000.
                throw new RuntimeException("call Category Not Success");
            }

            // カテゴリ一覧を取得
            JSONArray catArray = resultJson.getJSONArray("Category");
            // Stays null when the Category array is empty, so an empty result comes back as null
            // rather than as an empty list.
            List<String> categories = null;
            for(int i=0;i<catArray.length();i++){
                if (categories == null) { categories = new ArrayList<String>();}
                categories.add(catArray.getString(i));
            }
            return categories;

        } catch(Exception e) {
            // Throws the original exception, checked or not, without wrapping it; for example, a
            // JSONException from a missing Category key reaches the caller unchanged.
            throw rethrow(e);
        }
    }

    /**
     * 送信
     * @param request
     * @return
     */
    private JSONObject sendRequest(String request) {
        HttpURLConnection conn     = null;

        JSONObject        result   = null;

        try {
            // The server address comes from the category.server.url system property and falls back
            // to the built-in default when that property is unset.
            conn = (HttpURLConnection) (new URL(System.getProperty("category.server.url", "http://category.example")).openConnection());

            conn.setRequestProperty("User-Agent",      "CategoryServerUX_client");
            conn.setRequestProperty("Accept",          "application/json");
            conn.setRequestProperty("NS-Access",       "YOUR_NS_ACCESS_KEY");
            conn.addRequestProperty("Content-Type",    "application/json");

            conn.setRequestMethod("POST");
            // Redirects are not followed, and the connect and read steps each time out after 60000
            // ms, which is one minute.
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.connect();

            // 送信
            writeRequestBody(conn, request);

            // 受信
            result = readResponse(conn);

        } catch (IOException e) {
            e.printStackTrace();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * レスポンス読み込み
     * @param conn
     * @return
     * @throws IOException
     * @throws JSONException
     */
    private JSONObject readResponse(HttpURLConnection conn) throws IOException, JSONException {
        InputStream  is  = null;
        InputStreamReader sr  = null;
        BufferedReader   rd  = null;
        try {
            is = conn.getInputStream();
            sr = new InputStreamReader(is, "UTF-8");
            rd = new BufferedReader(sr);

            // Reads 1024 chars at a time until read returns -1, so the whole UTF-8 body is
            // collected before the JSON is parsed.
            char[] buf = new char[1024];
            StringBuffer receiveData  = new StringBuffer();
            while(true){
                int read = rd.read(buf);
                if(read < 0){
                    break;
                }
                receiveData.append(buf, 0, read);
            }
            is.close();

            // JSONデータ取り出し
            JSONObject result = new JSONObject(receiveData.toString());
            return result;
        } finally {
            if (rd != null) { rd.close();}
            if (sr != null) { sr.close();}
            if (is != null) { is.close();}
        }
    }

    /**
     * 送信
     * @param conn
     * @param body
     * @throws IOException
     */
    private void writeRequestBody(HttpURLConnection conn, String body) throws IOException {
        OutputStream os = null;
        try {
            os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.flush();
        } finally {
            if (os != null) { os.close();}
        }
    }

    // チェック例外を宣言せずにそのまま再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
