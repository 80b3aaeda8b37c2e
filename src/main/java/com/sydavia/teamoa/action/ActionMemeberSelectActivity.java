/*
 * Overrides GetAllUsers so the inherited member picker lists the team without the signed-in user.
 */
package com.sydavia.teamoa.action;

import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.ui.MemeberSelectActivity;

import java.util.ArrayList;

/**
 * Picks the members invited to an activity or meeting: the team's member grid without the user who
 * sends the invitation. In and out as MemeberSelectActivity: the "Memebers" extra holds
 * SelectedMemeber JSON, and a commit returns result 1 with the new selection.
 */
public class ActionMemeberSelectActivity extends MemeberSelectActivity {

	@Override
	protected ArrayList<UserInfo> GetAllUsers() {
		ArrayList<UserInfo> _users = new ArrayList<UserInfo>();
		// A null member list gives an empty picker.
		ArrayList<UserInfo> _all = TeamInfo.Instance.Memebers;
		if (_all != null) {
			String _me = UserInfo.LoginUserId();
			for (int i = 0; i < _all.size(); i++) {
				UserInfo _user = _all.get(i);
				// Null entries are skipped, and the team's order is kept.
				if (_user != null && !_user._id.equals(_me)) {
					_users.add(_user);
				}
			}
		}
		return _users;
	}
}
