/*
 * Takes one bean through save, update, refresh, query, getObject and delete, blocking on each
 * callback with Await. beanLifecycle is static so that LocalDatabaseTest can run the same steps
 * against its local database.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.model.callback.ServiceBeanCallback;
import com.drake.mnr.model.callback.ServiceBeansCallback;
import com.drake.mnr.model.data.MinervaBean;
import com.drake.mnr.model.system.ResultCode;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Beans saved, updated, refreshed, queried and deleted against the data server. */
public class BeansTest extends RemoteTestSupport {


	/**
	 * Queries Libro beans whose data matches every filter entry; the callback's list is cast to
	 * Libro without a check.
	 */
	private static List<Libro> query(Map<String, Object> filter) throws Exception {
		return Await.result(done -> MinervaClient.getIstance().query(filter, Libro.class, new ServiceBeansCallback() {
			public <T extends MinervaBean> void serviceBeansResult(int code, String message, List<T> beans) {
				done.complete((List<Libro>) beans);
			}
		}));
	}

	/** The bean lifecycle through MinervaBean and MinervaClient, the same against either store. */
	static void beanLifecycle() throws Exception {
		MinervaClient client = MinervaClient.getIstance();
		Libro libro = new Libro();
		libro.titolo = "Il nome della rosa";
		libro.pagine = 503;
		assertEquals(ResultCode.SUCCESS.getCode(), (int) Await.<Integer>result(done -> libro.save((code, message) -> done.complete(code))));
		assertNotNull(libro.getId());
		assertEquals(1, libro.getStatus());

		libro.pagine = 512;
		assertEquals(ResultCode.SUCCESS.getCode(), (int) Await.<Integer>result(done -> libro.update((code, message) -> done.complete(code))));

		// A bean with only the id set; refresh fills in its fields and its review from the store.
		Libro copy = new Libro();
		copy.setId(libro.getId());
		Await.<Integer>result(done -> copy.refresh((code, message) -> done.complete(code)));
		assertEquals("Il nome della rosa", copy.titolo);
		assertEquals(512, copy.pagine);
		assertEquals(libro.getReview(), copy.getReview());

		Map<String, Object> filter = Map.of("titolo", "Il nome della rosa");
		List<Libro> found = query(filter);
		assertEquals(1, found.size());
		// notSaved has no BeanField, so the bean read back keeps its initial value.
		assertEquals("kept", found.get(0).notSaved);
		Libro one = Await.result(done -> client.getObject(filter, Libro.class, new ServiceBeanCallback() {
			public <T extends MinervaBean> void serviceBeanResult(int code, String message, T bean) {
				done.complete((Libro) bean);
			}
		}));
		assertEquals(libro.getId(), one.getId());

		// Deleting at the end leaves no bean with this title, so a later run of the lifecycle
		// against the same store again finds exactly one.
		assertEquals(ResultCode.SUCCESS.getCode(), (int) Await.<Integer>result(done -> libro.delete((code, message) -> done.complete(code))));
		assertTrue(query(filter).isEmpty());
	}

	@Test
	public void beanLifecycleOnTheServer() throws Exception {
		beanLifecycle();
	}
}
