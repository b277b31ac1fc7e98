package us.valvalia.graphingcalc;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec shadow with none of its own, so the framework's TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
