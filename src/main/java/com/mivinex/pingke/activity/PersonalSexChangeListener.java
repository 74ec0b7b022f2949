/*
 * Reacts to changes of the gender radio group on the personal screen. Every change hides the
 * gender hint and reports a page view, and the first choice also grants a charisma bonus.
 */
package com.mivinex.pingke.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.statistics.StatisticsAgent;

class PersonalSexChangeListener implements RadioGroup.OnCheckedChangeListener {
    final PersonalActivity personalActivity;

    PersonalSexChangeListener(PersonalActivity personalActivity) {
        this.personalActivity = personalActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.info("berry", "PersonalActivity->onCheckedChanged, checkedId : " + checkedId);
        StatisticsAgent.reportPageView(personalActivity, "change_sex");
        personalActivity.genderHintText.setVisibility(View.GONE);
        // Only an empty or "0" gender counts as unset. The first choice stores "1" when the man
        // radio is checked, otherwise "2", and adds 30 charisma. Once it holds either value, later
        // changes skip the bonus and leave the stored gender as it is.
        if (TextUtils.isEmpty(personalActivity.profile.gender) || "0".equals(personalActivity.profile.gender)) {
            personalActivity.profile.uCharisma += 30;
            personalActivity.profile.gender = personalActivity.manRadio.isChecked() ? "1" : "2";
            personalActivity.refreshCoinCount();
            personalActivity.mIsDataChanged = true;
        }
    }
}
