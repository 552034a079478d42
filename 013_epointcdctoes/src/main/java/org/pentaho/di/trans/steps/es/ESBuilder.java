package org.pentaho.di.trans.steps.es;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.pentaho.libformula.editor.util.StringAsUtil;

/**
 * Builds the Elasticsearch low-level RestClient from the "host:port,host:port" setting.
 */
public class ESBuilder {

    /**
     * One host per comma-separated "host:port" (port 9200 when left out); https when isSecureMode
     * is "true", else http.
     */
    public static HttpHost[] getHostArray(String esRestIpConfig, String isSecureMode) {
        String scheme = "true".equals(isSecureMode) ? "https" : "http";
        String[] hosts = esRestIpConfig.split(",");
        HttpHost[] hostArray = new HttpHost[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            String[] hostPort = hosts[i].trim().split(":");
            hostArray[i] = new HttpHost(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9200, scheme);
        }
        return hostArray;
    }

    /**
     * A client for the hosts that sends the user name and password when both are given.
     */
    public static RestClient getTransportClient(HttpHost[] hosts, String userName, String password) {
        RestClientBuilder builder = RestClient.builder(hosts);
        if (StringAsUtil.isNotBlank(userName) && StringAsUtil.isNotBlank(password)) {
            CredentialsProvider credentials = new BasicCredentialsProvider();
            credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
            builder.setHttpClientConfigCallback(httpClient -> httpClient.setDefaultCredentialsProvider(credentials));
        }
        return builder.build();
    }
}
