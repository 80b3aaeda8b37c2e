/*
 * Exercises the team photo wall in the app. Photos are put on the backend for two team members,
 * with one moved back in time through reflection on the backend's state. Image files are written
 * into the emulated DCIM folder for the picker. The wall is read as a person sees it: day headers
 * as their text, photo rows as the colour at each picture's centre. This lets order and grouping
 * be asserted without ids. The tests upload from the device, select and delete through the confirm
 * dialog, and check the server list and the home count, including the rule that a plain member
 * deletes only his own photos.
 */
package com.sydavia.teamoa.photo;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.ui.TeamJobsKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Issue 5, job 7: the team's photo wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallJobsTest {
	/**
	 * Solid RGB fills for the test PNGs. With one colour per photo, the centre pixel alone tells
	 * cells apart.
	 */
	static final int BLUE = 0x0000FF, YELLOW = 0xFFFF00, RED = 0xFF0000, GREEN = 0x00FF00;
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/** A photo uploaded by that user; _daysAgo moves its upload time back, as if it had been taken then. */
	static String photo(JsonObject _user, String _name, int _rgb, int _daysAgo) {
		String _id = TeamJobsKit.upload(_user.get("EchoToken").getAsString(), "photo", _name, TeamJobsKit.png(_rgb, 60, 60)).get("PhotoID").getAsString();
		// With _daysAgo 2, Time moves back 2 × 86400000 ms, two days. With 0, the upload time
		// stays as it is.
		if (_daysAgo > 0) {
			Map<String, backend.BackendModel.Photo> _photos = ReflectionHelpers.getField(AppHost.backend().state(), "photos");
			// The edit holds the state object's monitor, so it does not interleave with code that
			// locks the same object.
			synchronized (AppHost.backend().state()) {
				_photos.get(_id).Time = new Date(System.currentTimeMillis() - _daysAgo * 86400000L);
			}
		}
		return _id;
	}

	/**
	 * Ids are kept in the order queryPhotos returns them, read with the given user's token.
	 */
	static List<String> serverPhotos(JsonObject _user) {
		List<String> _ids = new ArrayList<>();
		for (JsonElement _p : Fixture.post("queryPhotos", Fixture.body("EchoToken", _user.get("EchoToken").getAsString())).getAsJsonArray("Photos"))
			_ids.add(_p.getAsJsonObject().get("_id").getAsString());
		return _ids;
	}

	/** The wall's rows as a person reads them: a day line's text, or the colours of that row's photos. */
	List<String> wall() {
		List<String> _out = new ArrayList<>();
		// A TextView child is a day header. Any other row is a group of cells joined by spaces,
		// e.g. "red green yellow". A picture not yet shown reads "?", so a loading row never
		// equals an expected list.
		ListView _list = (ListView) mHost.view(R.id.PhotoList);
		for (int i = 0; i < _list.getChildCount(); i++) {
			View _row = _list.getChildAt(i);
			if (_row instanceof TextView) {
				_out.add(((TextView) _row).getText().toString());
			} else {
				StringBuilder _b = new StringBuilder();
				for (View _cell : cells(_row)) _b.append(_b.length() == 0 ? "" : " ").append(colour((FrameLayout) _cell));
				_out.add(_b.toString());
			}
		}
		return _out;
	}

	static List<View> cells(View _row) {
		List<View> _cells = new ArrayList<>();
		// Hidden slots are skipped, so a row with fewer photos than slots lists only the filled
		// ones.
		ViewGroup _g = (ViewGroup) _row;
		for (int j = 0; j < _g.getChildCount(); j++)
			if (_g.getChildAt(j).getVisibility() == View.VISIBLE) _cells.add(_g.getChildAt(j));
		return _cells;
	}

	static String colour(FrameLayout _cell) {
		// A negative pixel means no picture yet and falls through to "?". Otherwise the first
		// colour within TeamJobsKit.near's tolerance wins.
		int _c = TeamJobsKit.centrePixel((ImageView) _cell.getChildAt(0));
		for (int _k : new int[] {BLUE, YELLOW, RED, GREEN})
			if (_c >= 0 && TeamJobsKit.near(_c, _k)) return _k == BLUE ? "blue" : _k == YELLOW ? "yellow" : _k == RED ? "red" : "green";
		return "?";
	}

	/** The photo cell showing that colour (once its picture is shown). */
	View cell(String _colour) {
		// The colour is accepted alone or as one word of a row, e.g. "yellow" in "red green
		// yellow". The photo rows are then scanned for the matching cell, and the failure message
		// includes the current wall.
		mHost.waitFor("the " + _colour + " photo", () -> wall().contains(_colour) || wall().stream().anyMatch(_r -> Arrays.asList(_r.split(" ")).contains(_colour)));
		ListView _list = (ListView) mHost.view(R.id.PhotoList);
		for (int i = 0; i < _list.getChildCount(); i++)
			if (!(_list.getChildAt(i) instanceof TextView))
				for (View _cell : cells(_list.getChildAt(i)))
					if (colour((FrameLayout) _cell).equals(_colour)) return _cell;
		throw new AssertionError("no " + _colour + " photo on " + wall());
	}

	void waitForWall(List<String> _rows) {
		mHost.waitFor("the wall " + _rows, () -> wall().equals(_rows));
	}

	void deleteSelected() {
		// Deleting asks first in an AlertDialog whose positive button must be tapped. The success
		// toast is awaited so later server checks see the deletion.
		mHost.click(R.id.BtnDelete);
		AlertDialog _ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(_ask.isShowing());
		mHost.tap(_ask.getButton(DialogInterface.BUTTON_POSITIVE));
		mHost.waitForToast("删除成功");
	}

	@Test
	public void photosShowByDayNewestFirstAreAddedFromTheDeviceAndDeletedByTheOwner() {
		String _tel = Fixture.newTel();
		JsonObject _owner = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		JsonObject _member = Fixture.register(Fixture.newTel(), "secret2", "李四", null, _owner.get("InvitCode").getAsString());
		// A two-day-old blue photo and today's yellow one give the wall two day groups from the
		// start.
		photo(_owner, "old.png", BLUE, 2);
		String _his = photo(_member, "his.png", YELLOW, 0);
		File _dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		TeamJobsKit.writeFile(new File(_dcim, "a1.png"), TeamJobsKit.png(RED, 50, 50));
		TeamJobsKit.writeFile(new File(_dcim, "照片.png"), TeamJobsKit.png(GREEN, 50, 50));
		// The header for older days uses this unpadded pattern, while today's header reads 今天
		// instead.
		String _twoDaysAgo = new SimpleDateFormat("yyyy年M月d日").format(new Date(System.currentTimeMillis() - 2 * 86400000L));

		mHost.login(_tel, "secret1");
		// The count comes from the server right after login, before the wall is opened.
		assertEquals("2", ((TextView) mHost.view(R.id.TextPhotoCount)).getText().toString());
		mHost.click(R.id.BtnPhotoWall);
		mHost.waitForActivity(PhotoWallActivity.class);
		waitForWall(Arrays.asList("今天", "yellow", _twoDaysAgo, "blue"));
		assertTrue(mHost.texts().contains("共2张照片"));

		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
		// Each file is tapped by name in the picker, with idle time after each so the selection
		// registers before the next tap.
		for (String _n : new String[] {"a1.png", "照片.png"}) {
			mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), _n));
			TeamJobsKit.idle(mHost, 300);
		}
		mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), "完成(2/9)"));
		mHost.waitForActivity(PhotoWallActivity.class);
		mHost.waitForToast("上传成功");
		mHost.waitFor("4 photos", () -> mHost.texts().contains("共4张照片"));
		List<String> _rows = new ArrayList<>();
		// Rows are copied on each poll so the assertions below use the very state that met the
		// condition. The two uploads share today's row ahead of yellow, in either order.
		mHost.waitFor("the new photos first", () -> {
			_rows.clear();
			_rows.addAll(wall());
			return _rows.size() == 4 && _rows.get(1).endsWith("yellow") && !_rows.get(1).contains("?");
		});
		assertEquals("今天", _rows.get(0));
		assertTrue(_rows.get(1), _rows.get(1).matches("(red green|green red) yellow"));
		assertEquals(Arrays.asList(_twoDaysAgo, "blue"), _rows.subList(2, 4));
		assertEquals(4, serverPhotos(_owner).size());
		// the server got the file's own name
		assertTrue(Fixture.post("queryPhotos", Fixture.body("EchoToken", _owner.get("EchoToken").getAsString())).toString().contains("_照片.png"));

		// the owner (a manager) deletes a member's photo
		mHost.click(R.id.BtnSelect);
		// The owner may select a photo another member uploaded.
		mHost.tap(cell("yellow"));
		assertTrue(mHost.texts().containsAll(Arrays.asList("已选择1张", "删除(1)")));
		deleteSelected();
		mHost.waitFor("3 photos", () -> mHost.texts().contains("共3张照片"));
		assertFalse(serverPhotos(_owner).contains(_his));
		assertEquals(3, serverPhotos(_owner).size());

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// Awaited rather than read at once, because the home count changes only after the return.
		mHost.waitFor("the home count", () -> ((TextView) mHost.view(R.id.TextPhotoCount)).getText().toString().equals("3"));
	}

	@Test
	public void aMemberMayDeleteOnlyHisOwnPhotos() {
		JsonObject _owner = Fixture.register(Fixture.newTel(), "secret1", "张三", "沙丁鱼", null);
		String _tel = Fixture.newTel();
		JsonObject _member = Fixture.register(_tel, "secret2", "李四", null, _owner.get("InvitCode").getAsString());
		String _ownerPhoto = photo(_owner, "team.png", BLUE, 1);
		String _own = photo(_member, "mine.png", YELLOW, 0);
		mHost.login(_tel, "secret2");
		mHost.click(R.id.BtnPhotoWall);
		mHost.waitForActivity(PhotoWallActivity.class);
		// Four rows, two headers and two photo rows, with every picture shown.
		mHost.waitFor("both photos", () -> wall().size() == 4 && !wall().contains("?"));

		mHost.click(R.id.BtnSelect);
		// Another user's photo is refused with a toast and is not selected, so the count stays at
		// zero.
		mHost.tap(cell("blue"));
		mHost.waitForToast("只能删除自己上传的照片");
		assertTrue(mHost.texts().contains("已选择0张"));
		mHost.tap(cell("yellow"));
		assertTrue(mHost.texts().contains("已选择1张"));
		deleteSelected();
		// Only the owner's photo remains on the server after the member deletes his own.
		assertEquals(Arrays.asList(_ownerPhoto), serverPhotos(_owner));
		assertFalse(serverPhotos(_owner).contains(_own));
	}
}
