/*
 * Static helpers that turn typed or scanned text into URLs the browser can load. normalizeUrl
 * accepts input with or without a scheme: it tries the strict URL_PATTERN first, then Android's
 * Patterns.WEB_URL, and only then lets URLUtil.guessUrl supply a scheme. extractZxingUrl decodes a
 * zxing scan link and re-encodes the embedded http(s) URL after the fixed prefix. stripScheme and
 * trimWhitespace tidy text for display. The patterns are compiled once and shared by all callers.
 */
package app.links;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.url.UrlCodec;

public class UrlUtils {

    /**
     * urlか否かを判定するためのregex.
     */
    public static final Pattern URL_PATTERN =
            Pattern.compile( "(?i)" +                            // ignore case
                            "(http(s)?://" +                     // top protcol
                            "([\\w-]+\\.)+[\\w-]+" +         // domain
                            "(/[\\w- ./?%&=]*)?" +              // path
                            ")(.*)");                             // rest

    private static final Pattern HTTP_STRIP_PATTERN =
            Pattern.compile( "^https?://(/*)(.*?)/?$");

    public static final Pattern SCAN_RESULT_PATTERN =
            Pattern.compile( "(?i)" +                            // ignore case
                    "(intent://scan/)" +                 // intent scan protocol
                    "(\\?ret=)" +                        // ret param
                    "(http(s)?://" +                     // next protocol
                    "([\\w-]+\\.)+[\\w-]+" +         // domain
                    "(/[\\w- ./?%&=]*)?" +              // path
                    "(\\{CODE\\})" +                     // must include {code}
                    ")(.*)", Pattern.CASE_INSENSITIVE);   // rest

    public static final Pattern ZXING_SCAN_PATTERN =
            Pattern.compile( "(?i)" +                            // ignore case
                    "(zxing://scan/)" +                  // zxing protcol
                    "(\\?ret=)" +                        // ret param
                    "(http(s)?://" +                     // next protocol
                    "([\\w-]+\\.)+[\\w-]+" +         // domain
                    "(/[\\w- ./?%&=]*)?" +              // path
                    "(\\{CODE\\})" +                     // must include {code}
                    ")(.*)", Pattern.CASE_INSENSITIVE);   // rest

    /**
     * Case-sensitive and unanchored, so find() locates the prefix anywhere in the decoded string.
     */
    private  static final Pattern ZXING_PREFIX_PATTERN =
            Pattern.compile("zxing://scan/\\?ret=");

    /**
     * "zxing://scan/?ret=" の後ろのurlをencodeしたものを返す
     *
     * @param inUrl zxing://scan/?ret=から始まるエンコードされたurl
     *
     * @return inUrlがzxingでなければ空
     */
    public static String extractZxingUrl(String inUrl){

        // The whole input is decoded first, so a percent-encoded prefix is still found.
        String decodedUrl = UrlCodec.decodeUrl(inUrl);
        Matcher m = ZXING_PREFIX_PATTERN.matcher(decodedUrl);
        if( !m.find() ){
            return "";
        }

        // encodeするのはurlだけ
        String prefix = m.group();
        m = URL_PATTERN.matcher(decodedUrl);
        if( !m.find() ){
            return "";
        }

        String url = m.group();
        String escaped = url;
        try{
            escaped = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this empty return is not expected
            // in practice.
            return "";
        }
        
        return prefix + escaped;
    }

    /**
     * schemeを省略したurlの入力を許容するので
     * 入力されたurlからページへアクセスするためのurlを推測して返す
     * @param inUrl スキームが付加されているかはわからない
     * @return urlとして成立しない場合はnullを返す
     */
    public static String normalizeUrl(String inUrl){

        if ( inUrl  == null){

            // A null input gives null, the same result as text that is not a URL.
            return null;
        }

        String url = inUrl.trim();

        // Spaces are checked on the trimmed string, so leading and trailing spaces never cause
        // rejection.
        boolean isContainSpace = url.indexOf(' ') != -1;

        // まず固めのregexで調べて駄目ならguessUrl
        if( URL_PATTERN.matcher(url).matches() ){

            // androidの判定基準でもurlとして成立する場合だけスペースの変換をする
            if(isContainSpace && Patterns.WEB_URL.matcher(url).matches()){

                url = url.replace(" ", "%20");
            }
        }
        else if(isContainSpace ||
                !Patterns.WEB_URL.matcher(url).matches()){

            // スペースが入っていたり、androidの判定基準で
            // urlとして成立しなかったらnull
            return null;
        }
        else {

            //　ここまで来たらスペースは入っていない
            url = URLUtil.guessUrl(url);
        }

        return url;
    }

    /**
     * urlからschemeとurl先頭の/を除去する
     * @param inUrl
     * @return
     */
    public static String stripScheme(String inUrl){

        // Null gives an empty string rather than null, so the result can be shown directly.
        if(inUrl == null){
            // strip用なのでemptyを返す
            return "";
        }

        Matcher m = HTTP_STRIP_PATTERN.matcher(inUrl);
        if(m.matches()){

            // Group 2 is the host and path, without the scheme, the leading slashes or one
            // trailing slash.
            return m.group(2);
        }

        // HTTP_STRIP_PATTERN にマッチしなかったらそのまま返す
        return inUrl;
    }

    /**
     * 半角/全角スペースの削除
     *
     * @param text
     * @return
     */
    public static String trimWhitespace(final String text) {
        // \s does not match the ideographic space U+3000, hence the explicit class. Only leading
        // and trailing runs are removed and inner spaces stay. A null text throws
        // NullPointerException.
        return text.replaceAll("^[\\s\u3000]*", "")
                .replaceAll("[\\s\u3000]*$", "");
    }
}
