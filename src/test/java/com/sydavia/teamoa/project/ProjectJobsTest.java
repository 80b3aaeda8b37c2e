/*
 * Runs the team project screens end to end. team() registers a manager and two members through the
 * invite code, and project() creates projects on the server as another device would. Each test
 * logs in and drives the list, the members-to-projects view, the new-project form with its wheel
 * date picker, member selection, closing, deletion and the read-only view. Screens are read
 * through Hands.rows, and the server is read through listProject with the manager's token, so both
 * sides are checked. team() must run before any helper that reads the user fields.
 */
package com.sydavia.teamoa.project;

import static com.sydavia.teamoa.Fixture.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.input.Hands;
import com.sydavia.teamoa.input.WheelView;
import com.sydavia.teamoa.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The project jobs, from the team home's project button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectJobsTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/** A team: the manager 张老板 who logs in, and the members 李四 and 王五. */
	String mTel, mWangTel;
	JsonObject mBoss, mLi, mWang;

	void team() {
		mTel = Fixture.newTel();
		mBoss = Fixture.register(mTel, "pass123", "张老板", "星河", null);
		mLi = Fixture.register(Fixture.newTel(), "pass123", "李四", null, mBoss.get("InvitCode").getAsString());
		mWangTel = Fixture.newTel();
		mWang = Fixture.register(mWangTel, "pass123", "王五", null, mBoss.get("InvitCode").getAsString());
	}

	static String token(JsonObject _user) {
		return _user.get("EchoToken").getAsString();
	}

	/** A project made on the server as another device would, started _daysAgo days ago. */
	static String project(JsonObject _leader, String _name, int _daysAgo, JsonObject... _members) {
		// The start is midnight of the day _daysAgo back; for example, 30 gives today's date minus
		// 30 days at "00:00:00". Members are sent as ids in argument order, and the leader is a
		// member only if passed.
		String _start = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date(System.currentTimeMillis() - _daysAgo * 86400000L));
		JsonObject _b = Fixture.body("EchoToken", token(_leader), "Name", _name, "StartTime", _start);
		JsonArray _m = new JsonArray();
		for (JsonObject _u : _members) {
			_m.add(id(_u));
		}
		_b.add("Members", _m);
		return Fixture.ok("createProject", _b).get("ProjectID").getAsString();
	}

	/** The server's project of that name, or null. */
	JsonObject serverProject(String _name) {
		// Matches by exact name through the manager's token. The delete test relies on the null
		// returned when nothing matches.
		JsonArray _list = Fixture.ok("listProject", Fixture.body("EchoToken", token(mBoss))).getAsJsonArray("Projects");
		for (int i = 0; i < _list.size(); i++) {
			if (_list.get(i).getAsJsonObject().get("Name").getAsString().equals(_name)) {
				return _list.get(i).getAsJsonObject();
			}
		}
		return null;
	}

	void openProjects() {
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnProject);
		mHost.waitForActivity(TeamProjectListActivity.class);
	}

	/** Taps the member grid's last cell, the "+" of an editable grid. */
	void tapPlus() {
		// Counts only laid-out children, so the plus cell must be visible for the last child to be
		// it.
		GridView _grid = (GridView) mHost.view(R.id.MemeberListView);
		Hands.tap(mHost, _grid.getChildAt(_grid.getChildCount() - 1));
	}

	@Test
	public void projectListShowsRunningAndEndedNewestFirstAndEachMembersProjects() {
		team();
		// The ages fix the expected order, newest first within the running group. The third
		// project is closed on the server, so it lands in the ended group.
		project(mBoss, "旧项目", 400, mBoss);
		project(mBoss, "新项目", 30, mBoss, mLi, mWang);
		String _ended = project(mBoss, "已结束项目", 200, mLi);
		Fixture.ok("closeProject", Fixture.body("EchoToken", token(mBoss), "ProjectID", _ended));
		openProjects();

		// pinned groups: running first, newest first, each with its member count and avatars
		assertEquals(Arrays.asList("进行中", "新项目 3人 张老板 李四 王五", "旧项目 1人 张老板", "已结束", "已结束项目 1人 李四"),
				Hands.rows(mHost, (AbsListView) mHost.view(R.id.ProjectListView)));
		mHost.screenshot("project_list");

		// members to projects: a tag for each running project
		mHost.click(R.id.BtnRightTab);
		ListView _members = (ListView) mHost.view(R.id.MemeberProjectListView);
		// Only running projects get tags, so the ended project never appears here.
		assertEquals(Arrays.asList("张老板 旧项目 新项目", "李四 新项目", "王五 新项目"), Hands.rows(mHost, _members));
		mHost.screenshot("project_members");

		// one member's projects, running and ended
		Hands.tap(mHost, AppHost.findText(_members.getChildAt(1), "李四"));
		mHost.waitForActivity(MemebersProjectListActivity.class);
		assertTrue(mHost.texts().contains("李四"));
		assertEquals(Arrays.asList("新项目 进行中", "已结束项目 已结束"), Hands.rows(mHost, (AbsListView) mHost.view(R.id.ProjectListView)));
		Hands.tapText(mHost, "已结束项目");
		mHost.waitForActivity(ProjectEditActivity.class);
		assertTrue(mHost.texts().containsAll(Arrays.asList("已结束项目", "李四")));
	}

	@Test
	public void newProjectWithDateAndMembersIsListedAndCountedOnTheHome() {
		team();
		openProjects();
		mHost.click(R.id.BtnNewProject);
		mHost.waitForActivity(NewProjectActivity.class);
		mHost.type(R.id.TextProjectName, "官网改版");
		// Last year keeps the date in the past. The field then shows it unpadded, e.g. "-3-9",
		// while the server stores "-03-09 00:00:00".
		int _year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		mHost.click(R.id.TextStartTime);
		Hands.turn(mHost, (WheelView) mHost.in(R.id.InputTimePicker, R.id.year), String.valueOf(_year));
		Hands.turn(mHost, (WheelView) mHost.in(R.id.InputTimePicker, R.id.month), "3");
		Hands.turn(mHost, (WheelView) mHost.in(R.id.InputTimePicker, R.id.day), "9");
		Hands.tap(mHost, mHost.in(R.id.InputTimePicker, R.id.view_picker_ok));
		assertTrue(mHost.texts().contains(_year + "-3-9"));

		tapPlus();
		mHost.waitForActivity(ProjectMemeberSelectActivity.class);
		// The manager is not picked, so the project has two members without the manager.
		Hands.tapText(mHost, "李四");
		Hands.tapText(mHost, "王五");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(NewProjectActivity.class);
		assertTrue(mHost.texts().containsAll(Arrays.asList("李四", "王五")));
		mHost.screenshot("project_new");

		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(TeamProjectListActivity.class);
		assertEquals("创建项目成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Hands.rows(mHost, (AbsListView) mHost.view(R.id.ProjectListView)).contains("官网改版 2人 李四 王五"));
		JsonObject _server = serverProject("官网改版");
		assertEquals(_year + "-03-09 00:00:00", _server.get("StartTime").getAsString());
		// The server keeps the members in the order they were picked.
		assertEquals(Arrays.asList(id(mLi), id(mWang)), Arrays.asList(_server.getAsJsonArray("Members").get(0).getAsString(), _server.getAsJsonArray("Members").get(1).getAsString()));

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// The home count shows the one project just made once the list is left.
		assertEquals("1", ((android.widget.TextView) mHost.view(R.id.TextProjectCount)).getText().toString());
	}

	@Test
	public void aProjectsMembersAreChangedThenItIsClosedThenDeleted() {
		team();
		project(mBoss, "官网改版", 10, mLi, mWang);
		openProjects();
		Hands.tapText(mHost, "官网改版");
		mHost.waitForActivity(ProjectEditActivity.class);

		// members: 王五 out, 张老板 in
		tapPlus();
		mHost.waitForActivity(ProjectMemeberSelectActivity.class);
		// Current members arrive already selected, so tapping one deselects him and tapping the
		// manager adds him.
		Hands.tapText(mHost, "王五");
		Hands.tapText(mHost, "张老板");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(ProjectEditActivity.class);
		assertEquals("设置项目成员成功", ShadowToast.getTextOfLatestToast());
		// the grid shows the new members once it is laid out again
		mHost.waitFor("the new members", () -> mHost.texts().containsAll(Arrays.asList("张老板", "李四")));
		assertFalse(mHost.texts().contains("王五"));
		// Compared as raw JSON, so the member order on the server is checked too.
		assertEquals("[\"" + id(mBoss) + "\",\"" + id(mLi) + "\"]", serverProject("官网改版").getAsJsonArray("Members").toString());

		// close, after its confirm dialog: the project goes under the ended group
		mHost.click(R.id.BtnCloseProject);
		assertTrue(mHost.texts().contains("确定把当前项目设置为结束吗？"));
		Hands.tapText(mHost, "确定");
		mHost.waitForToast("关闭项目成功");
		// Closing sets Active to 0 without removing the project.
		assertEquals(0, serverProject("官网改版").get("Active").getAsInt());
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(TeamProjectListActivity.class);
		// The running header stays even with no running project under it.
		assertEquals(Arrays.asList("进行中", "已结束", "官网改版 2人 张老板 李四"), Hands.rows(mHost, (AbsListView) mHost.view(R.id.ProjectListView)));

		// delete, after its confirm dialog: gone from the list and the server
		Hands.tapText(mHost, "官网改版");
		mHost.waitForActivity(ProjectEditActivity.class);
		mHost.click(R.id.BtnDeleteProject);
		assertTrue(mHost.texts().contains("确定删除当前项目吗？"));
		// The dialog's confirm button is labelled 删除.
		Hands.tapText(mHost, "删除");
		mHost.waitForActivity(TeamProjectListActivity.class);
		assertEquals("删除项目成功", ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.texts().contains("团队还没有项目"));
		assertEquals(null, serverProject("官网改版"));
	}

	@Test
	public void aNewProjectWithoutANameIsRefusedWithTheHint() {
		team();
		openProjects();
		mHost.click(R.id.BtnNewProject);
		mHost.waitForActivity(NewProjectActivity.class);
		// Checks run in this order: start time first, then name, then members. Each failed commit
		// stays on the form, and the Count of 0 below shows nothing was created.
		mHost.click(R.id.BtnCommit);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		mHost.click(R.id.TextStartTime);
		// Confirming the picker without turning a wheel still sets a start time.
		Hands.tap(mHost, mHost.in(R.id.InputTimePicker, R.id.view_picker_ok));
		mHost.click(R.id.BtnCommit);
		assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());
		mHost.type(R.id.TextProjectName, "官网改版");
		mHost.click(R.id.BtnCommit);
		assertEquals("请选择参与人员", ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.top() instanceof NewProjectActivity);
		assertEquals(0, Fixture.ok("listProject", Fixture.body("EchoToken", token(mBoss))).get("Count").getAsInt());
	}

	@Test
	public void aMemberWhoNeitherLeadsNorManagesSeesTheProjectReadOnly() {
		team();
		// The third user is a member of this project but neither its leader nor a manager. The
		// other project is led by another member.
		project(mBoss, "官网改版", 10, mBoss, mWang);
		project(mLi, "内部工具", 5, mLi);
		mHost.login(mWangTel, "pass123");
		mHost.click(R.id.BtnProject);
		mHost.waitForActivity(TeamProjectListActivity.class);
		Hands.tapText(mHost, "官网改版");
		mHost.waitForActivity(ProjectEditActivity.class);
		// The command bar is hidden, and a grid of exactly two cells shows there is no "+" cell.
		assertFalse(mHost.top().findViewById(R.id.CommandBar).isShown());
		// no "+" cell: the grid holds the two members only
		assertEquals(2, ((GridView) mHost.view(R.id.MemeberListView)).getCount());
	}
}
