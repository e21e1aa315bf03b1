package com.alnerix.mStation.wsrequest;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Builds one gateway SOAP request from the params added so far, posts it, and keeps the decoded
 * reply in resultXML for the getters and list parsers to read.
 */
public class RequestGatewayWS {

    private StringBuilder params = new StringBuilder();
    private StringBuilder params2 = new StringBuilder();
    private StringBuilder paramObj = new StringBuilder();

    private DefaultHttpClient client;
    /**
     * This field is static, so every instance shares the Activity from the most recently
     * constructed one.
     */
    private static Activity act;
    private String resultXML;

    public void setResultXML(String resultXML) {
        this.resultXML = resultXML;
    }

    public RequestGatewayWS(Activity a) {
        act = a;
    }


    /**
     * @desc chuyen chuoi xml sang kieu du lieu tuong ung voi tag
     */
    public static Object parseXMLToObject(String xml, Class<?> clazz) {
        try {
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            Serializer serializer = new Persister();

            // With strict set to false, Simple XML skips elements and attributes the class does
            // not map. Any failure gives null, which callers treat as a mapping failure.
            return clazz.cast(serializer.read(clazz, inputStream, false));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String parseObjectToXML(Object obj) {
        try {
            Serializer se = new Persister();
            ByteArrayOutputStream outStr = new ByteArrayOutputStream();
            se.write(obj, outStr);
            // The output is decoded as UTF-8 to match the bytes Persister wrote.
            return outStr.toString("UTF-8");
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            return null;
        }
    }


    /**
     * @param xml       du lieu XML tra ve tu WS
     * @param tagname   ten tag lap trong xml tra ve
     * @param classType kieu du lieu tuong ung voi tag
     * @return danh sach kieu du lieu theo cac doi tuong tu tagname tim kiem duoc trong xml tra ve
     * @desc chuyen chuoi xml sang danh sach cac doi tuong theo tag XML tra ve voi kieu T tuong ung
     */
    public static <T> ArrayList<T> parseXMLToListObject(String xml, String tagname, Class<T> classType) {
        if ((xml != null) && !xml.isEmpty()) {
            String endTag = "</" + tagname + ">";
            int idxStart = xml.indexOf("<" + tagname + ">");
            int idxEnd = xml.lastIndexOf(endTag);

            if ((idxStart > -1) && (idxEnd > -1)) {
                // The slice stops before the last end tag, and split drops every end tag, so each
                // piece gets it back below. For "<a>1</a><a>2</a>" this gives "<a>1" and "<a>2",
                // then "<a>1</a>" and "<a>2</a>".
                String tmpString = xml.substring(idxStart, idxEnd);
                if (!tmpString.isEmpty()) {
                    String[] items = tmpString.split(endTag);
                    ArrayList<T> resultList = new ArrayList<T>();

                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i] + endTag;
                        items[i] = items[i].trim();

                        Object tmpObj = parseXMLToObject(items[i], classType);
                        if (tmpObj != null) {
                            resultList.add(classType.cast(tmpObj));
                        } else {
                            //neu mot phan tu bi loi mapping ket luan luon la that bai
                            return null;
                        }
                    }

                    return resultList;
                }
            }
        }

        return null;
    }

    /**
     * @param xml     du lieu XML tra ve tu WS
     * @param dataTag tag chua du lieu can truy xuat
     * @return du lieu truy xuat tu xml
     * @desc tra ve gia tri chua trong DataTag
     */
    public static String parseXMLToVal(String xml, String dataTag) {
        if ((xml != null) && !xml.isEmpty()) {
            int idxErrorStart = 0, idxErrorEnd = 0;
            String errTagStart = "<" + dataTag + ">";
            String errTagEnd = "</" + dataTag + ">";

            idxErrorStart = xml.indexOf(errTagStart);
            idxErrorEnd = xml.indexOf(errTagEnd);
            if ((idxErrorStart > -1) && (idxErrorEnd > -1)) {
                // The value runs from the first start tag to the first end tag after it is found.
                // For "<resultCode>0</resultCode>" this returns "0". It returns null if either tag
                // is missing.
                String tmpData = xml.substring(idxErrorStart, idxErrorEnd);
                tmpData = tmpData.substring(errTagStart.length());
                return tmpData.trim();
            }
        }

        return null;
    }

    /**
     * @desc tra ve resultCode tra ve tu WS
     */
    public String getResultCode() {
        return parseXMLToVal(resultXML, "resultCode");
    }

    /**
     * @desc tra ve MessageCode tra ve tu WS
     */
    public String getMessageCode() {
        return parseXMLToVal(resultXML, "messageCode");
    }

    /**
     * @desc tra ve ca bao loi tra ve tu WS
     */
    public String getResultMessage() {
        return parseXMLToVal(resultXML, "resultMessage");
    }

    /**
     * @desc them mot tham so vao request
     */
    public void addParam(String paramName, String paralValue) {
        // Both name and value are escaped because they sit inside double-quoted attributes. A null
        // value is concatenated as the text "null".
        params.append("<param name=\"" + escapeXml(paramName) + "\" value=\"" + escapeXml(paralValue) + "\"/>");
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @desc them mot tham so vao request
     */
    public void addParam2(String paramName, String paramValue) {
        // Only the value is escaped, so paramName must already be a valid element name.
        params2.append("<" + paramName + ">" + escapeXml(paramValue) + "</" + paramName + ">");
    }

    /**
     * @desc xu ly chuyen doi dang object sang chuoi xml gan vao param
     */
    public void addObject(Object obj) {
        // If serialization fails, parseObjectToXML returns null and the literal text "null" is
        // appended.
        paramObj.append(parseObjectToXML(obj));
    }

    /**
     * @desc add chuoi xml sang param
     */
    public void addObject(String xml) {
        paramObj.append(xml);
    }


    /**
     * @desc Lay danh sach ket qua theo tagName va kieu tuong ung
     */
    public <T> ArrayList<T> parseXMLToListObject(String tagName, Class<T> classType) {
        // This needs resultXML to be set by a successful sendRequestWS or by setResultXML. A
        // missing <original> block gives an empty list, never null.
        int idxOriginalStart = resultXML.indexOf("<original>");
        int idxOriginalEnd = resultXML.indexOf("</original>");

        String originRawXML = "";
        if ((idxOriginalStart > -1) && (idxOriginalEnd > -1)) {
            originRawXML = resultXML.substring(idxOriginalStart, idxOriginalEnd);
        }

        String endTag = "</ns2:" + tagName + ">";
        String startTag = "<ns2:" + tagName + " xmlns:ns2=\"StationInterface\">";
        ArrayList<T> resultList = new ArrayList<T>();
        if ((originRawXML != null) && !originRawXML.isEmpty()) {
            int idxStart = originRawXML.indexOf(startTag);
            int idxEnd = originRawXML.lastIndexOf(endTag);
            if ((idxStart > -1) && (idxEnd > -1)) {
                String tmpString = originRawXML.substring(idxStart, idxEnd);
                if (!tmpString.isEmpty()) {
                    String[] items = tmpString.split(endTag);
                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i] + endTag;
                        items[i] = items[i].trim();
                        Object tmpObj = parseXMLToObject(items[i], classType);
                        // Items that fail to map are dropped silently, so the list can be shorter
                        // than the number of tags.
                        if (tmpObj != null) {
                            resultList.add(classType.cast(tmpObj));
                        }
                    }
                }
            }
        }

        return resultList;
    }


    /**
     * @desc Lay danh sach ket qua theo tagName va kieu tuong ung
     */
    public <T> ArrayList<T> parseXMLToListObject2(String tagName, Class<T> classType) {
        int idxOriginalStart = resultXML.indexOf("<original>");
        int idxOriginalEnd = resultXML.indexOf("</original>");

        String originRawXML = "";
        if ((idxOriginalStart > -1) && (idxOriginalEnd > -1)) {
            originRawXML = resultXML.substring(idxOriginalStart, idxOriginalEnd);
        }

        String endTag = "</" + tagName + ">";
        String startTag = "<" + tagName + ">";
        ArrayList<T> resultList = new ArrayList<T>();
        if ((originRawXML != null) && !originRawXML.isEmpty()) {
            int idxStart = originRawXML.indexOf(startTag);
            int idxEnd = originRawXML.lastIndexOf(endTag);
            if ((idxStart > -1) && (idxEnd > -1)) {
                String tmpString = originRawXML.substring(idxStart, idxEnd);
                if (!tmpString.isEmpty()) {
                    String[] items = tmpString.split(endTag);
                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i] + endTag;
                        items[i] = items[i].trim();


                        Object tmpObj = parseXMLToObject(items[i], classType);
                        if (tmpObj != null) {
                            resultList.add(classType.cast(tmpObj));
                        }
                    }
                }
            }
        }

        return resultList;
    }


    /**
     * @desc tao XML gui len Server
     */
    public String createXMLRequest(String wsCode) {
        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.gateway.example/\" >");

        xmlRequest.append("<soapenv:Header/>");
        xmlRequest.append("<soapenv:Body>");

        xmlRequest.append("<web:gwOperation>");
        xmlRequest.append("<Input>");

        xmlRequest.append("<wscode>" + wsCode + "</wscode>");
        xmlRequest.append("<username>1dd54a3a8a09bd77c380604c3d4a06d4</username>");
        xmlRequest.append("<password>523cc9765677493c4a2fe6ef8b80d222</password>");
        xmlRequest.append(params.toString());

        // The rawData block is written only when an object or an addParam2 value was added. CDATA
        // lets that inner XML travel without escaping. Objects always come before params2
        // elements.
        if ((paramObj.length() > 0) || (!params2.toString().isEmpty())) {
            xmlRequest.append("<rawData><![CDATA[");

            xmlRequest.append("<stat:getLogin>");
            xmlRequest.append(paramObj.toString());
            xmlRequest.append(params2.toString());
            xmlRequest.append("</stat:getLogin>");
            xmlRequest.append("]]></rawData>");
        }
        xmlRequest.append("</Input>");
        xmlRequest.append("</web:gwOperation>");
        xmlRequest.append("</soapenv:Body>");
        xmlRequest.append("</soapenv:Envelope>");

        return xmlRequest.toString();
    }

    public void clearParams() {
        // New builders are used instead of clearing the old ones, so any reference to a previous
        // builder keeps its content.
        params = new StringBuilder();
        params2 = new StringBuilder();
        paramObj = new StringBuilder();
    }

    /**
     * @param serviceUrl
     * @param wsCode
     * @return 1: nhan duoc du lieu tu server
     * -1: loi khi gui request hoac ket noi den server
     */
    public int sendRequestWS(String serviceUrl, String wsCode) {
        // The result is always 1 or -1 on return. The starting 0 is never returned.
        int recordresult = 0;
        String xmlRequest = createXMLRequest(wsCode);

        HttpParams connectionParams = new BasicHttpParams();
        // The connect timeout is 25 s and the read timeout between packets is 60 s, both in
        // milliseconds.
        int timeoutConnection = 25000;
        HttpConnectionParams.setConnectionTimeout(connectionParams, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(connectionParams, timeoutSocket);

        // A new client is created on every call, so no connection or cookie state carries over
        // between requests.
        client = new DefaultHttpClient(connectionParams);
        // The setting mstation.gateway (host:port) replaces the fixed gateway address of every call.
        String gateway = System.getProperty("mstation.gateway");
        if (gateway != null && !gateway.isEmpty()) {
            serviceUrl = serviceUrl.replaceFirst("//[^/]+/", "//" + gateway + "/");
        }
        HttpPost httpPost = new HttpPost(serviceUrl);
        try {
            StringEntity entity = new StringEntity(xmlRequest, "UTF-8");

            // The body is encoded as UTF-8, and the header declares the same charset so the server
            // decodes it the same way.
            httpPost.setHeader("Content-Type", "text/xml; charset=UTF-8");
            httpPost.setEntity(entity);

            HttpResponse resp = client.execute(httpPost);
            if (resp != null) {
                if (resp.getEntity() != null) {
                    resultXML = EntityUtils.toString(resp.getEntity(), "UTF-8");
                    // The entity decoding turns escaped XML in the reply back into markup. &amp;
                    // is decoded last so "&amp;lt;" ends as "&lt;" and not "<", giving exactly one
                    // level of decoding.
                    resultXML = resultXML.replaceAll("&quot;", "\"");
                    resultXML = resultXML.replaceAll("&lt;", "<");
                    resultXML = resultXML.replaceAll("&gt;", ">");
                    // Newlines are removed so the whole reply is one line when it is cut up by tag
                    // positions.
                    resultXML = resultXML.replaceAll("\n", "");
                    resultXML = resultXML.replaceAll("&amp;", "&");
                    // params are kept on failure so the request can be retried
                    clearParams();
                    recordresult = 1;
                } else {
                    recordresult = -1;
                }
            } else {
                recordresult = -1;
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            recordresult = -1;
        }
        return recordresult;
    }


    /**
     * @desc Chuc nang tra ve ma loi cua GW
     */
    public String getErrorCodeGW() {
        return parseXMLToVal(resultXML, "error");
    }


    /**
     * @desc Chuc nang tra ve thong tin loi user cua GW
     */
    public String getErrorDecription() {
        return parseXMLToVal(resultXML, "errorDecription");

    }


    /**
     * @desc Chuc nang tra ve chuoi resultXML duoc gui len tu WS
     */
    public String getResultXML() {
        return resultXML;
    }

}
