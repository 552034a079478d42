/*
 * Wraps an Elasticsearch low-level RestClient to test, create and delete indices and to bulk-index
 * documents. The constructors open the client through ESBuilder from a host list. Secure mode is
 * "true" only when both the user name and the password are non-blank. Each operation reconnects if
 * the client is null, sends its request with pretty=true, and rethrows any failure as a
 * RuntimeException. The esVersion value "7" selects typeless mapping and bulk action lines, while
 * any other value includes the type. Both index-creating methods delete an existing index first,
 * so recreating an index discards its documents.
 */
package com.quaralia.etl.trans.steps.epointcdctoes;

import com.alibaba.fastjson.JSON;
import com.quaralia.core.grammar.Record;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.pentaho.di.trans.steps.es.ESBuilder;
import org.pentaho.libformula.editor.util.StringAsUtil;

public class ESManager
{
    /**
     * ES客户端
     */
    private RestClient restClient = null;
    /**
     * addIndex overwrites these defaults before it uses them. addIndexAndType takes its own counts
     * as parameters, and those parameters shadow these fields.
     */
    private int shardNum = 3;
    private int replicaNum = 1;
    private String esRestIpConfig = "";
    /**
     * Only the exact value "7" selects the typeless request bodies in addIndexAndType and
     * addDocument.
     */
    private String esVersion = "7";
    private String userName = "";
    private String password = "";
    
    /**
     * Builds a new client on every call and stores it in restClient. The secure-mode flag goes to
     * ESBuilder.getHostArray as a string, and any exception is wrapped in a RuntimeException.
     */
    public RestClient getConnection() {
        try {
            String isSecureMode = "true";
            if (StringAsUtil.isBlank(userName) || StringAsUtil.isBlank(password)) {
                isSecureMode = "false";
            }
            this.restClient = ESBuilder.getTransportClient(ESBuilder.getHostArray(esRestIpConfig, isSecureMode), userName, password);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this.restClient;
    }

    /**
     * Connects with an empty host configuration and empty credentials, so secure mode is "false".
     */
    public ESManager() {
        try {
            this.restClient = getConnection();
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public ESManager(String esRestIpConfig,String userName, String password) {
        this.esRestIpConfig = esRestIpConfig;
        this.userName = userName;
        this.password = password;
        try {
            this.restClient = getConnection();
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断索引对象是否存在
     * 
     * @return
     */
    public boolean isIndexExist(String index) {
        // Sends HEAD /index. Only a status of 200 that reaches the check counts as existing, and
        // any other status returns false.
        Response rsp = null;
        if (restClient == null) {
            restClient = this.getConnection();
        }
        try {
            Request request = new Request("HEAD", "/" + index);
            request.addParameter("pretty", "true");
            rsp = restClient.performRequest(request);
            if (200 == rsp.getStatusLine().getStatusCode()) {
                return true;
            }
            else if (404 == rsp.getStatusLine().getStatusCode()) {
                return false;
            }
            return false;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        
    }

    /**
     * 添加索引库
     * 
     * @param index
     * @return
     */
    public boolean addIndex(String index) {
        Response rsp = null;
        if (restClient == null) {
            restClient = this.getConnection();
        }
        // Both values are fixed text, so addIndex always sets 3 shards and 2 replicas and stores
        // these numbers in the fields.
        String shards = "3";
        if (StringAsUtil.isNotBlank(shards)) {
            shardNum = Integer.parseInt(shards);
        }
        String replicas = "2";
        if (StringAsUtil.isNotBlank(replicas)) {
            replicaNum = Integer.parseInt(replicas);
        }
        // An existing index is deleted before creation, so any documents it held are lost.
        if (isIndexExist(index)) {
            deleteIndex(index);
        }
        // 向ES服务器发送创建索引请求,同时设置分片数及副本数
        String jsonString = "{\"settings\":{\"number_of_shards\":\"" + shardNum + "\"," + "\"number_of_replicas\":\"" + replicaNum + "\"" + "}}";

        // 用于将json转换为请求能接受的entity
        HttpEntity entity = new NStringEntity(jsonString, ContentType.APPLICATION_JSON);
        try {
            Request request = new Request("PUT", "/" + index);
            request.addParameter("pretty", "true");
            request.setEntity(entity);
            
            rsp = restClient.performRequest(request);
            // Only a status of exactly 200 counts as success.
            if (200 != rsp.getStatusLine().getStatusCode()) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 添加索引类型、设置mapping
     * 
     * @param index
     *            库
     * @param type
     *            类型
     * @param fieldList
     *            字段
     * @param shardNum
     *            分片
     * @param replicaNum
     *            副本
     * @return
     */
    public boolean addIndexAndType(String index, String type, List<Record> fieldList, int shardNum, int replicaNum) {
        Response rsp = null;
        if (restClient == null) {
            restClient = this.getConnection();
        }
        if (isIndexExist(index)) {
            deleteIndex(index);
        }
        Map<String, Object> mappings = new HashMap<String, Object>();
        Map<String, Object> doc = new HashMap<String, Object>();
        Map<String, Object> properties = new HashMap<String, Object>();
        // Records that lack either field or type are skipped. A field name ending in _date also
        // gets the format yyyy-MM-dd HH:mm:ss, which matches the string EpointCdcToES writes to
        // infodate_date.
        for (Record item : fieldList) {
            Map<String, Object> map = new HashMap<String, Object>();
            String indexColumn = (String) item.get("field");
            String typeColumn = (String) item.get("type");
            if (StringAsUtil.isNotBlank(typeColumn) && StringAsUtil.isNotBlank(indexColumn)) {
                map.put("type", typeColumn);
                if (indexColumn.endsWith("_date")) {
                    map.put("format", "yyyy-MM-dd HH:mm:ss");
                }
                properties.put(indexColumn, map);
            }
        }
        doc.put("properties", properties);
        mappings.put(type, doc);

        String jsonString = "";
        // For version 7, mappings is the properties object itself, for example
        // {"properties":{"id_keyword":{"type":"keyword"}}}. Otherwise that object is nested under
        // the type name.
        if (StringAsUtil.isNotBlank(esVersion) && esVersion.equals("7")) {
            jsonString = "{\"settings\":{\"number_of_shards\":" + shardNum + ",\"number_of_replicas\":" + replicaNum + "},\"mappings\":"
                    + JSON.toJSONString(doc) + "}";
        }
        else {
            jsonString = "{\"settings\":{\"number_of_shards\":" + shardNum + ",\"number_of_replicas\":" + replicaNum + "},\"mappings\":"
                    + JSON.toJSONString(mappings) + "}";
        }
        // 用于将json转换为请求能接受的entity
        HttpEntity entity = new NStringEntity(jsonString, ContentType.APPLICATION_JSON);
        try {
            Request request = new Request("PUT", "/" + index);
            request.addParameter("pretty", "true");
            request.setEntity(entity);
            
            rsp = restClient.performRequest(request);
            if (200 != rsp.getStatusLine().getStatusCode()) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除索引库
     * 
     * @param index
     */
    public void deleteIndex(String index) {
        // The response is not inspected, so a failure shows up only as an exception.
        if (restClient == null) {
            restClient = this.getConnection();
        }
        try {
            Request request = new Request("DELETE", "/" + index);
            request.addParameter("pretty", "true");
            restClient.performRequest(request);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 批量添加索引数据
     * 
     * @param index
     * @param type
     * @param result
     */
    public void addDocument(String index, String type, List<Map<String, Object>> result) {
        // Builds a newline-delimited bulk body with two lines per map: an action line and then the
        // document. For index x and id_keyword a under version 7, the action line is { "index" : {
        // "_index" : "x","_id":"a" } }.
        Response rsp = null;
        StringBuffer buffer = new StringBuffer();
        String str ="";
        if ( StringAsUtil.isNotBlank(esVersion) && esVersion.equals("7")) {
            str = "{ \"index\" : { \"_index\" : \"" + index + "\"";
        }else {
            str = "{ \"index\" : { \"_index\" : \"" + index + "\", \"_type\" :  \"" + type + "\"";
        }
        StringEntity entity = null;
        if (restClient == null) {
            restClient = this.getConnection();
        }
        for (int i = 0; i < result.size(); i++) {
            Map<String, Object> mmap = result.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : mmap.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                // A value is kept only if it is non-null, not blank per StringAsUtil and not empty
                // per isNullOrEmpty. Otherwise its key is kept with "", so every document carries
                // all the keys of its map.
                if (!isNullOrEmpty(value) && !StringAsUtil.isBlank(value) && value != null) {
                    map.put(key, value);
                }
                else {
                    value = "";
                    map.put(key, value);
                }
            }
            // The bulk index action replaces any existing document with the same _id, so repeated
            // id_keyword values overwrite each other.
            buffer.append(str + ",\"_id\":\"" + mmap.get("id_keyword") + "\" } }").append("\n");
            buffer.append(JSON.toJSONString(map)).append("\n");
        }
        // The bulk API requires a newline after the last line, and the appends above always supply
        // one.
        entity = new StringEntity(buffer.toString(), ContentType.APPLICATION_JSON);
        entity.setContentEncoding("UTF-8");
        try {
            Request request = new Request("PUT", "/_bulk");
            request.addParameter("pretty", "true");
            request.setEntity(entity);
            
            rsp = restClient.performRequest(request);
            // A bulk answer of 200 can still hold rejected documents; "errors" tells.
            String answer = EntityUtils.toString(rsp.getEntity());
            // Any rejected document in the batch turns the whole call into an exception carrying
            // the full answer text.
            if (JSON.parseObject(answer).getBooleanValue("errors")) {
                throw new IllegalStateException(answer);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断集合等是否为空
     * 
     * @param obj
     * @return
     */
    private boolean isNullOrEmpty(Object obj) {
        // Empty means one of the following: null; a char sequence of length 0; a map with no
        // entries; or a collection or array whose elements are all null, blank or empty, checked
        // recursively. For example, ["", null] is empty. Any other object is not empty.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            if (((CharSequence) obj).length() == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        if (obj instanceof Collection<?>) {
            Collection<?> object = (Collection<?>) obj;
            if (object.isEmpty()) {
                return true;
            }
            boolean empty = true;
            for (Object o : object) {
                if (o != null && StringAsUtil.isNotBlank(o) && !isNullOrEmpty(o)) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }
        if (obj instanceof Map<?, ?>) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            Object[] object = (Object[]) obj;
            if (object.length == 0) {
                return true;
            }
            boolean empty = true;
            for (int i = 0; i < object.length; i++) {
                if (!isNullOrEmpty(object[i]) && object[i] != null) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }
        return false;
    }
       
    /**
     * Connects to two hosts with credentials and prints whether the index qq exists.
     */
    public static void main(String[] args) {
        ESManager es = new ESManager("192.168.206.40:9200,192.168.206.43:9200","admin","<password>");
        System.out.println(es.isIndexExist("qq"));
    }
    
}
