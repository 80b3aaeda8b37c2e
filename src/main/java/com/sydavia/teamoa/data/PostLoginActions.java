/*
 * Runs the data pulls that follow login and tracks which of them have finished. Do resets seven
 * flags and makes sure the team is known, fetching it first through call_teamDetail if needed. It
 * then starts the holiday, project-and-member, photo, action and invite-code pulls together. Each
 * response sets its own flag and reports a PullActionResult naming that pull to the same callback,
 * so the callback runs once for each finished pull. FailedMsg keeps the first error from the team,
 * project, member and photo pulls. Calling Do again while pulls are still running resets flags
 * that earlier responses may still set.
 */
package com.sydavia.teamoa.data;

import android.widget.Toast;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

public class PostLoginActions {
    /**
     * Passed to the callback once per pull, with Action naming the pull. ErrorMsg comes from
     * HttpPostUtil.GetErrorMsg on the response. The invite-code pull is the exception: there
     * ErrorMsg is a success or failure text and ResultCode is 1 or 0.
     */
    public static class PullActionResult {
        public String ErrorMsg = null;
        public int ResultCode = 0;
        public PullAction Action = PullAction.Pulled_GlobalHolidays;
    }

    public enum PullAction {
        Pulled_Failed,
        Pulled_GlobalHolidays,
        Pulled_TeamHolidays,
        Pulled_Projects,
        Pulled_Memebers,
        Pulled_Photos,
        Pulled_Actions,
        Pulled_InviteCode
    }

    boolean Pulled_GlobalHolidays = false;
    boolean Pulled_TeamHolidays = false;
    boolean Pulled_Projects = false;
    boolean Pulled_Memebers = false;
    boolean Pulled_Photos = false;
    boolean Pulled_Actions = false;
    boolean Pulled_InviteCode = false;
    /**
     * The message of a failed pull the home page can't do without (team, projects, members,
     * photos), null while none has failed. Every pull still ends, so IsFinish comes true either way.
     */
    public volatile String FailedMsg = null;


    /**
     * Failed pulls set their flags too, so a true result only means every pull has ended.
     * FailedMsg tells success from failure.
     */
    public boolean IsFinish() {
        return Pulled_GlobalHolidays && Pulled_TeamHolidays && Pulled_Projects && Pulled_Memebers && Pulled_Photos && Pulled_Actions && Pulled_InviteCode;
    }

    public static PostLoginActions Instance = new PostLoginActions();

    public void Do(final IDispatcher _callback) {
        Pulled_GlobalHolidays = false;
        Pulled_TeamHolidays = false;
        Pulled_Projects = false;
        Pulled_Memebers = false;
        Pulled_Photos = false;
        Pulled_Actions = false;
        Pulled_InviteCode = false;
        FailedMsg = null;

        // When a team is already present, all pulls start at once without waiting for
        // call_teamDetail.
        if (TeamInfo.GetInstance() != null) {
            getHolidays(_callback);
            onQueryMemebersAndProejct(_callback);
            onQueryPhotos(_callback);
            onQueryActions(_callback);
            onQueryInviteCode(_callback);
        } else {
            // When no user is logged in, only a toast is shown. No flag is set and the callback
            // never runs, so IsFinish stays false.
            if (UserInfo.IsLogin()) {
                TeamInfo.call_teamDetail(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        if (TeamInfo.Instance != null) {
                            getHolidays(_callback);
                            onQueryMemebersAndProejct(_callback);
                            onQueryPhotos(_callback);
                            onQueryActions(_callback);
                            onQueryInviteCode(_callback);
                        } else {
                            // Nothing is pulled without the team, so every pull ends here.
                            checkPulled(_arg);
                            if (FailedMsg == null)
                                FailedMsg = "数据错误";
                            // All seven flags are set before the failure is reported, so a
                            // callback that checks IsFinish sees true.
                            Pulled_GlobalHolidays = Pulled_Projects = Pulled_Memebers = Pulled_Photos = Pulled_Actions = Pulled_InviteCode = true;
                            Pulled_TeamHolidays = true;
                            if (_callback != null) {
                                PullActionResult _pjResult = new PullActionResult();
                                _pjResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                                _pjResult.Action = PullAction.Pulled_Failed;
                                _callback.Invoke(_pjResult);
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(ShadingApp.Instance, "用户没有登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both holiday requests go out together, and their responses may return in either order, each
     * setting only its own flag. Neither response calls checkPulled, so a holiday error reaches
     * the callback but never FailedMsg.
     */
    private void getHolidays(final IDispatcher _callback) {
        Pulled_GlobalHolidays = false;
        Pulled_TeamHolidays = false;
        Holiday.mHolidaySetting.getTeamHolidays(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                Pulled_TeamHolidays = true;
                PullActionResult _pjResult = new PullActionResult();
                _pjResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                _pjResult.Action = PullAction.Pulled_TeamHolidays;
                if (_callback != null)
                    _callback.Invoke(_pjResult);
            }
        });
        Holiday.mHolidaySetting.getGlobalHolidays(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                Pulled_GlobalHolidays = true;

                PullActionResult _pjResult = new PullActionResult();
                _pjResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                _pjResult.Action = PullAction.Pulled_GlobalHolidays;
                if (_callback != null)
                    _callback.Invoke(_pjResult);
            }
        });
    }

    /**
     * Members are requested only after the project response arrives. Pulled_Projects is therefore
     * always set, and its result reported, before the member request starts.
     */
    public void onQueryMemebersAndProejct(final IDispatcher _callback) {
        Pulled_Memebers = false;
        Pulled_Projects = false;

        TeamInfo.Instance.ListProjects(new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {

                checkPulled(_arg);
                Pulled_Projects = true;
                PullActionResult _pjResult = new PullActionResult();
                _pjResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                _pjResult.Action = PullAction.Pulled_Projects;
                if (_callback != null)
                    _callback.Invoke(_pjResult);

                TeamInfo.Instance.ListMemebers(new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        checkPulled(_arg);
                        Pulled_Memebers = true;
                        PullActionResult _memebersResult = new PullActionResult();
                        _memebersResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                        _memebersResult.Action = PullAction.Pulled_Memebers;
                        if (_callback != null)
                            _callback.Invoke(_memebersResult);

                        // A failed first pull leaves its list null, and the lists are built from both.
                        if (TeamInfo.Instance.Projects != null && TeamInfo.Instance.Memebers != null)
                            TeamInfo.Instance.BuildMemeberProjectList();

                    }
                });
            }
        });
    }

    /**
     * A photo error is recorded in FailedMsg before Pulled_Photos is set.
     */
    public void onQueryPhotos(final IDispatcher _callback) {
        Pulled_Photos = false;
        TeamInfo.Instance.QueryPhotos(new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                checkPulled(_arg);
                Pulled_Photos = true;
                PullActionResult _photosResult = new PullActionResult();
                _photosResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                _photosResult.Action = PullAction.Pulled_Photos;
                if (_callback != null)
                    _callback.Invoke(_photosResult);
            }
        });
    }

    /**
     * Records a failed pull's message. It runs before the pull's flag is set, as the waiting
     * threads read the flags.
     */
    private void checkPulled(Object _arg) {
        // Only the first message is kept. For example, if projects fail with "A" and photos then
        // fail with "B", FailedMsg stays "A".
        String _msg = HttpPostUtil.GetErrorMsg((String) _arg);
        if (_msg != null && FailedMsg == null)
            FailedMsg = _msg;
    }

    /**
     * Like the holiday pulls, this never calls checkPulled, so an action error does not set
     * FailedMsg.
     */
    public void onQueryActions(final IDispatcher _callback) {
        Pulled_Actions = false;
        ActionCache.Instance.queryAction(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                Pulled_Actions = true;
                PullActionResult _actionResult = new PullActionResult();
                _actionResult.ErrorMsg = HttpPostUtil.GetErrorMsg((String) _arg);
                _actionResult.Action = PullAction.Pulled_Actions;
                if (_callback != null)
                    _callback.Invoke(_actionResult);
            }
        });
    }

    public void onQueryInviteCode(final IDispatcher _callback) {
        Pulled_InviteCode = false;
        // Here _arg is a Boolean rather than a response string. True maps to ResultCode 1 with
        // "获取成功", and false maps to 0 with "获取失败".
        TeamInfo.QueryInviteCode(new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                Pulled_InviteCode = true;
                PullActionResult _inviteCodeResult = new PullActionResult();
                _inviteCodeResult.Action = PullAction.Pulled_InviteCode;
                _inviteCodeResult.ResultCode = (Boolean) _arg ? 1 : 0;
                _inviteCodeResult.ErrorMsg = (Boolean) _arg ? "获取成功" : "获取失败";
                if (_callback != null)
                    _callback.Invoke(_inviteCodeResult);
            }
        });
    }
}
