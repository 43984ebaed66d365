package com.dravelor.moongory_android;

import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import host.MoongoryHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Moongory home;

	@Before
	public void launch() throws Exception {
		MoongoryHost.prepare();
		home = Robolectric.buildActivity(Moongory.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(waitFor(() -> text(R.id.theme_title).length() > 0));
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void homeLoadsThemeQRRowsAndNoticeAndRotatesThem() {
		assertEquals("가을 단풍 여행", text(R.id.theme_title));
		assertTrue(((ImageView) home.findViewById(R.id.theme_image)).getDrawable() instanceof BitmapDrawable);
		// the open QR codes, newest first
		assertEquals("속초 시청 홈페이지", text(R.id.qr_reply_title1));
		assertEquals("단양 팔경", text(R.id.qr_reply_title2));
		assertEquals("경주 역사 여행", text(R.id.qr_reply_title3));
		for (int id : new int[] { R.id.qr_reply_image1, R.id.qr_reply_image2, R.id.qr_reply_image3 }) {
			assertNotNull(((ImageView) home.findViewById(id)).getDrawable());
		}
		assertEquals("겨울 여행 이벤트 안내", text(R.id.notice_title));
		assertEquals("2026-12-01", text(R.id.notice_date));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("천년 고도 경주", text(R.id.theme_title));
		assertEquals("서버 점검 안내", text(R.id.notice_title));
		assertEquals("속초 시청 홈페이지", text(R.id.qr_reply_title1));
	}
}
