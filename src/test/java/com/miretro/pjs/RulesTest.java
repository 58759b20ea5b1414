/*
 * Checks start-up rules by their results: how discount records group into areas and banks, how
 * UniqueList treats repeats, what ReHandler decides from status and signature, the two-way status
 * labels, and the area table built by GetAreaName. The signature and connection tests talk HTTP to
 * the backend at C.URL. Tests that swap static fields of C restore them in finally.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.common.UniqueList;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;
import com.miretro.pjs.entity.res.xxl.GetAreaName;
import com.miretro.pjs.entity.res.xxl.GetDiscountInfo;
import com.miretro.pjs.util.JsonUtil;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The rules that start-up rests on: discount grouping, the unique list, the answer's status
 * and signature checks, and the area table.
 */
public class RulesTest extends AppTestSupport {

	@Test
	public void discountRowsGroupByAreaThenBankWithRatesByDraftType() {
		// Four records fall in two areas, 3 and 1; sort gives one entry per area ordered by id, so
		// area 1 comes first though listed second.
		List<AreaDiscountInfo> areas = AreaDiscountInfo.sort(JsonUtil.jsonToEntity("{\"records\":["
				+ "{\"areaId\":3,\"bankTypeId\":2,\"draftTypeId\":2,\"rate\":\"4.4\"},"
				+ "{\"areaId\":1,\"bankTypeId\":5,\"draftTypeId\":1,\"rate\":\"2.1\"},"
				+ "{\"areaId\":3,\"bankTypeId\":1,\"draftTypeId\":1,\"rate\":\"2.6\"},"
				+ "{\"areaId\":3,\"bankTypeId\":2,\"draftTypeId\":1,\"rate\":\"2.9\"}]}", GetDiscountInfo.class).getRecords());
		assertEquals(2, areas.size());
		assertEquals(1, areas.get(0).getAreaId());
		AreaDiscountInfo three = areas.get(1);
		// Area 3's bank ids arrive as 2, 1, 2 and come out once each, ascending.
		assertEquals(Arrays.asList(1, 2), three.getBanktypes());
		// For bank 2 the draft type 1 rate 2.9 lands in rate1 and the draft type 2 rate 4.4 in
		// rate2, each with ‰ appended.
		assertEquals("2.9‰", three.getMap().get(2).getRate1());
		assertEquals("4.4‰", three.getMap().get(2).getRate2());
		// Bank 1 has no draft type 2 record, so rate2 is null and concatenation yields "null‰".
		assertEquals("null‰", three.getMap().get(1).getRate2());
	}

	@Test
	public void uniqueListKeepsFirstOccurrenceAndInsertionOrder() {
		UniqueList<String> list = new UniqueList<String>();
		assertTrue(list.add("a"));
		assertFalse(list.add("a"));
		list.add(0, "a");
		assertTrue(list.addAll(Arrays.asList("b", "a", "c")));
		assertFalse(list.addAll(Arrays.asList("c")));
		// Only x and y are new, so they go in at the front in order, giving [x, y, a, b, c]; b
		// keeps its place.
		list.addAll(0, Arrays.asList("x", "b", "y"));
		assertEquals(Arrays.asList("x", "y", "a", "b", "c"), list);
	}

	@Test
	public void answersWithTamperedDataOrSignFailWithSignError() throws Exception {
		JsonObject answer = JsonParser.parseString(post("service=getAreaName&uuid=rules")).getAsJsonObject();
		assertEquals(null, handle(answer.toString()));
		JsonObject badSign = answer.deepCopy();
		// Sets the sign's first character to 0 while the data stays as it was.
		badSign.addProperty("sign", "0" + answer.get("sign").getAsString().substring(1));
		assertEquals("签名错误", handle(badSign.toString()));
		JsonObject badData = answer.deepCopy();
		String data = answer.get("data").getAsString();
		// Rotating the data by 16 characters keeps its length and characters but not their order,
		// so only the signature check can catch it.
		badData.addProperty("data", data.substring(16) + data.substring(0, 16));
		assertEquals("签名错误", handle(badData.toString()));
		// A status 0 answer fails with its own info text.
		assertEquals("没有更多数据", handle("{\"status\":0,\"info\":\"没有更多数据\"}"));
	}

	@Test
	public void unreachableServerFailsWithConnectionMessage() {
		String url = C.URL;
		// Port 1 on loopback should refuse the connection; the old URL comes back in finally.
		C.URL = "http://127.0.0.1:1/";
		try {
			final String[] failure = { null };
			Params p = new Params();
			p.setServcie("getAreaName");
			p.post(new Params.ReHandler() {
				public void onStart() {
				}

				public void onSuccess(ResEntity entity) {
					failure[0] = "answered";
				}

				public void onFailure(String message) {
					failure[0] = message;
				}
			});
			waitFor("failure", () -> failure[0] != null);
			assertEquals("网络连接失败", failure[0]);
		} finally {
			C.URL = url;
		}
	}

	@Test
	public void statusLabelsMapBothWays() {
		assertEquals("议价中", ResEntity.getStatus(2));
		// Codes without a label, above or below the range, give an empty string; an unknown label
		// gives -1.
		assertEquals("", ResEntity.getStatus(6));
		assertEquals("", ResEntity.getStatus(-1));
		assertEquals(5, ResEntity.getStatus("已过期"));
		assertEquals(-1, ResEntity.getStatus("未知"));
	}

	@Test
	public void areaTableStartsWithAllAreas() {
		List<String> names = C.AreaNameList;
		Map<Integer, String> areas = C.AreaName;
		Map<String, Integer> ids = C.transAreaName;
		try {
			// One record yields a list led by "全部地区", which maps to -1 by name but has no entry by
			// id.
			JsonUtil.jsonToEntity("{\"records\":[{\"areaId\":7,\"areaName\":\"杭州\"}]}", GetAreaName.class).dispose();
			assertEquals(Arrays.asList("全部地区", "杭州"), C.AreaNameList);
			assertEquals(Integer.valueOf(-1), C.transAreaName.get("全部地区"));
			assertEquals("杭州", C.AreaName.get(7));
			assertNull(C.AreaName.get(-1));
		} finally {
			C.AreaNameList = names;
			C.AreaName = areas;
			C.transAreaName = ids;
		}
	}

	/** Runs an answer body through ReHandler; returns the failure message, or null on success. */
	private static String handle(String body) {
		// Preset so that a body reaching neither callback still returns non-null.
		final String[] failure = { "no callback" };
		new Params.ReHandler() {
			public void onStart() {
			}

			public void onSuccess(ResEntity entity) {
				failure[0] = entity.getObj(GetAreaName.class).getRecords().isEmpty() ? "empty" : null;
			}

			public void onFailure(String message) {
				failure[0] = message;
			}
		}.onSuccess(body);
		return failure[0];
	}

	private static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(C.URL + "api").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter matches only at input start, so next() returns the whole body.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
