/*
 * Sends JSON POST requests and maps the HTTP outcome to a RequestResult holding a result code and
 * an optional JSON body. The callback variant runs the blocking variant on a new thread and hands
 * its code and body to the callback. The blocking variant builds a fresh HTTP client per call,
 * with fixed timeouts and a bearer header taken from the shared client instance's key. The client
 * must therefore be initialized before any request is sent.
 */
package com.drake.mnr.core;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.model.callback.RequestCallback;
import com.drake.mnr.model.core.RequestResult;
import com.drake.mnr.model.system.ResultCode;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestManager {
	
	private static final Logger log = LoggerFactory.getLogger(HttpRequestManager.class);
	
	public static final int CONNECTION_TIMEOUT_MS    = 18000;
	public static final int SO_TIMEOUT_MS            = 18000;

	/**
	 * Returns at once, and with a null callback nothing is sent; since the worker thread calls the
	 * synchronized blocking method, requests through one manager run one at a time.
	 */
	public synchronized void executePostRequest(final String address, final String jsonRequest, final RequestCallback callback) {
		if (callback == null) {
			log.debug("executionPostRequest callback is null {0}", "");
			return;
		}
		
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				log.debug("executionPostRequest start thread {0}", "");
				RequestResult requestResult = executePostRequest(address, jsonRequest);	
				callback.resultRequest(requestResult.getResultCode(), requestResult.getJsonResult());
			}
		});
		
		th.start();
	}
	
	/**
	 * Status 204 gives SUCCESS with no body, 200 gives SUCCESS with the body read as UTF-8, and
	 * any other status gives HTTP_REQUEST_ERROR. Any exception, timeouts included, gives
	 * CONNECTION_ERROR, so the method never throws.
	 */
	public synchronized RequestResult executePostRequest(String address, String jsonRequest) {
		RequestResult requestResult = new RequestResult();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			log.info("executionPostRequest start Request {0}", "");
			log.debug("address: {0} request: {1}", address, jsonRequest);
			
		    HttpPost request = new HttpPost(address);
		    
		    // Both the connect timeout and the socket read timeout are 18000 ms, that is 18
		    // seconds each.
		    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),CONNECTION_TIMEOUT_MS);
		    HttpConnectionParams.setSoTimeout(httpClient.getParams(), SO_TIMEOUT_MS);
		    
		    // With no client instance assigned this throws NullPointerException, which the catch
		    // below turns into CONNECTION_ERROR.
		    String authorization = "Bearer  " + MinervaClientAbstract.getAbstractIstance().getClientKey();
		    request.setHeader("Authorization", authorization);
	
		    StringEntity stringEntityRequest = new StringEntity(jsonRequest, "UTF-8");
		    request.setHeader("Content-type", "application/json");    
	        request.setEntity(stringEntityRequest); 
	                
	        HttpResponse httpResponse = httpClient.execute(request);
	        
	        int statusCode = httpResponse.getStatusLine().getStatusCode();
	        
            log.info("executionPostRequest request completed code: {0}", statusCode);
            
            //on success request the service return 204            
            if (statusCode == 204) {
            	requestResult.setResultCode(ResultCode.SUCCESS.getCode());
            	
	        }else if (statusCode == 200) {
	        	String jsonResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            	requestResult.setResultCode(ResultCode.SUCCESS.getCode());
            	requestResult.setJsonResult(jsonResult);
	        	log.debug(jsonResult);
	        }else if(statusCode != 200) {
	        	// Any body sent with an error status is discarded and the JSON result stays null.
	        	requestResult.setResultCode(ResultCode.HTTP_REQUEST_ERROR.getCode());
	        	requestResult.setJsonResult(null);
	        }
		    
		}catch (Exception e) {
			log.error("executionPostRequest request error", e);
			requestResult.setResultCode(ResultCode.CONNECTION_ERROR.getCode());
			requestResult.setJsonResult(null);
		} finally {
			// each request has its own client: closing it closes its connection
			httpClient.getConnectionManager().shutdown();
		}
		
		return requestResult;
	}
}
