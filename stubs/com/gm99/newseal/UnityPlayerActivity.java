// Stand-in for the UnityPlayerActivity that Unity's Android export puts in the game's package: the
// activity MainActivity extends. The engine and its player view are not rebuilt; the Android
// lifecycle MainActivity overrides is the plain Activity's.
package com.gm99.newseal;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
