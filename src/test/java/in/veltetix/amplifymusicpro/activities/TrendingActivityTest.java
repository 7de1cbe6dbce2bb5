/*
 * Checks TrendingActivity under Robolectric: its toolbar title, its Hindi and English tabs, and
 * the images their items load. view finds a tab's content by fragment class among the activity's
 * fragments. image waits for the loader to set a drawable and then reports the resource it was
 * made from, so a loaded picture (-1) can be told apart from the fallback app image.
 */
package in.veltetix.amplifymusicpro.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.TredingAdapter;
import in.veltetix.amplifymusicpro.fragments.EnglishTrendingPagerFragment;
import in.veltetix.amplifymusicpro.fragments.FragmentEnglish;
import in.veltetix.amplifymusicpro.fragments.FragmentHindi;
import in.veltetix.amplifymusicpro.models.Trending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TrendingActivityTest extends AppTest {

    private static View view(TrendingActivity a, Class<? extends Fragment> type) {
        // Takes the first fragment of that class and fails if that tab's fragment was never added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type);
    }

    /** The resource the image shows once the image loader has set one; -1 for a loaded picture. */
    private static int image(View v, int id) {
        ImageView image = v.findViewById(id);
        // Makes up to 50 idle passes, since the loader sets the drawable in later looper tasks.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) idle();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTabsAndTheHindiGridAndTheBackArrowCloses() {
        TrendingActivity a = launch(TrendingActivity.class, null);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Trending", toolbar.getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Hindi", tabs.getTabAt(0).getText().toString());
        assertEquals("English", tabs.getTabAt(1).getText().toString());
        RecyclerView grid = (RecyclerView) view(a, FragmentHindi.class);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Four entries in a two-column grid. The fourth card's image is a loaded picture, not a
        // resource.
        assertEquals(Arrays.asList("Monsoon Raat", "Dil Ki Dhun", "Safar Suhana", "Chandni Gali"), texts(grid));
        assertEquals(-1, image(grid.getChildAt(3), R.id.card_image));
        assertUnpaidAndBackArrowCloses(a, a.billingProcessor, toolbar);
    }

    @Test
    public void theEnglishTabShowsOnePagePerEntry() {
        TrendingActivity a = launch(TrendingActivity.class, null);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.playlistpager)).getCurrentItem());
        ViewPager pages = (ViewPager) view(a, FragmentEnglish.class);
        assertEquals(4, pages.getAdapter().getCount());
        // Jumps to the last page without animation. The pager keeps neighbouring pages as
        // children, so the page on screen is the child whose left edge equals the scroll position.
        pages.setCurrentItem(3, false);
        idle();
        View last = null;
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) last = pages.getChildAt(i);
        assertEquals(Collections.singletonList("Northern Road"), texts(last));
        assertEquals(-1, image(last, R.id.trending_image));
    }

    @Test
    public void anImageThatFailsShowsTheAppImage() {
        TrendingActivity a = launch(TrendingActivity.class, null);
        // An assets path with no file behind it must make both the grid card and an English page
        // fall back to R.drawable.amplify. The page comes from newInstance(0) over the static
        // trendings list, which is replaced here, and it is added to android.R.id.content outside
        // the pager.
        Trending lost = new Trending("Lost", "assets://trending/none.png");
        RecyclerView grid = (RecyclerView) view(a, FragmentHindi.class);
        grid.setAdapter(new TredingAdapter(Collections.singletonList(lost)));
        FragmentEnglish.trendings = Collections.singletonList(lost);
        Fragment page = EnglishTrendingPagerFragment.newInstance(0);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        assertEquals(R.drawable.amplify, image(grid.getChildAt(0), R.id.card_image));
        assertEquals(Collections.singletonList("Lost"), texts(page.getView()));
        assertEquals(R.drawable.amplify, image(page.getView(), R.id.trending_image));
    }
}
