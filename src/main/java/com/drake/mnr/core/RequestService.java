/*
 * Sends a request object as a JSON POST to the address stored in the client properties under the
 * request's key. It then maps the JSON reply back into the given response class. Every failure, a
 * non-200 status included, reaches the caller as a plain ServiceException.
 */
package com.drake.mnr.core;

import com.drake.mnr.MinervaClientAbstract;
import com.drake.mnr.exception.ServiceException;
import com.drake.mnr.model.data.GenericRequest;
import com.drake.mnr.model.data.GenericResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class RequestService<T extends GenericResponse> {
	/**
	 * classResponse has to be T or a subclass of it, because the cast of the mapped reply to T is
	 * unchecked.
	 */
	public T execute(GenericRequest requestData, Class<? extends GenericResponse> classResponse) throws ServiceException {
		HttpClient client = new DefaultHttpClient();
		try {
			
			String address = MinervaClientAbstract.getAbstractIstance().getProperty(requestData.getRequestKey());
			HttpPost request = new HttpPost(address);
			
			ObjectMapper mapper = new ObjectMapper();
			
			String json = mapper.writeValueAsString(requestData);
			StringEntity jsonEntity = new StringEntity(json, "UTF-8");
			
			request.setHeader("Content-type", "application/json");
			request.setEntity(jsonEntity);
			
			HttpResponse response = client.execute(request);
			// Only status 200 counts as success, so 201 or 204 also fails, and the body is not
			// read. The exception thrown here is caught below and replaced by a new one.
			if(response.getStatusLine().getStatusCode() != 200){
				throw new ServiceException();
			}
			
			
			// Get the response
		    HttpEntity httpEntity = response.getEntity();
		    String apiOutput = EntityUtils.toString(httpEntity ,"UTF-8");
		    
			  T responseData = (T) mapper.readValue(apiOutput, classResponse);
			  
			  return responseData;
		} catch (Exception e) {
			e.printStackTrace();
			// I/O errors, JSON mapping errors and the status check all end up here. Each is
			// rethrown as a new ServiceException without its cause, so the printed stack trace is
			// the only record of what failed.
			throw new ServiceException();
		} finally {
			// each call has its own client: closing it closes its connection
			client.getConnectionManager().shutdown();
		}
		
		
	}
}
