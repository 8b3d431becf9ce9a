/*
 * Robolectric test that reaches the name list the way a user does: it resets the app, opens the
 * main carousel, turns to its third page and taps the baby-names card. The started intent is then
 * used to create BabyName, so the list is checked as it is launched from the menu. The tap helper
 * clicks a row and returns the intent that row started, which the tests check against the name and
 * gender arrays.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BabyNameTest {

    private BabyName names;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        MainActivity main = TestSupport.show(MainActivity.class);
        // Two arrow taps move the carousel from page 0 to page 2; idling the main looper for a
        // second lets each page scroll finish before the next tap.
        for (int page = 0; page < 2; page++) {
            main.next.performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The baby-names card lives on the third page, which is why the loop above has to run
        // first.
        main.findViewById(R.id.parentBNF).performClick();
        names = TestSupport.show(BabyName.class, shadowOf(main).getNextStartedActivity());
    }

    private Intent tap(int row) {
        // Clicking with a null view still fires the item listener with the given position; the id
        // argument is unused by the list.
        names.babyNameList.performItemClick(null, row, row);
        return shadowOf(names).getNextStartedActivity();
    }

    @Test
    public void thirdPageListsNamesThatOpenTheirDetails() {
        String[] all = names.getResources().getStringArray(R.array.baby_names);
        assertEquals(all.length, names.babyNameList.getAdapter().getCount());
        // Row 3 needs at least four names in baby_names.
        Intent details = tap(3);
        assertEquals(BabyNameDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(all[3], details.getStringExtra("babyName"));
        assertEquals(3, details.getIntExtra("index", -1));
        // Recomputes the picture with the same "Boy" rule the list uses, so the check holds
        // whichever gender row 3 has.
        int picture = BabyName.genderList.get(3).equals("Boy") ? R.drawable.baby_boy : R.drawable.baby_girl;
        assertEquals(picture, details.getIntExtra("babyImg", 0));
    }

    @Test
    public void detailsShowTheTappedNameGenderAndPicture() {
        // indexOf gives -1 when a gender is missing, so the data must contain at least one "Boy"
        // and one "Girl".
        int boy = BabyName.genderList.indexOf("Boy"), girl = BabyName.genderList.indexOf("Girl");
        for (int row : new int[]{boy, girl}) {
            Intent tapped = tap(row);
            BabyNameDetails details = TestSupport.show(BabyNameDetails.class, tapped);
            assertEquals(tapped.getStringExtra("babyName"), details.babyName.getText().toString());
            assertEquals(BabyName.genderList.get(row), details.gender.getText().toString());
            assertEquals(tapped.getIntExtra("babyImg", 0), shadowOf(details.babyImage.getDrawable()).getCreatedFromResId());
        }
        // Guards that the two genders really map to different drawables.
        assertNotEquals(tap(boy).getIntExtra("babyImg", 0), tap(girl).getIntExtra("babyImg", 0));
    }
}
