// Stand-in for the ad SDK's full-screen ad activity (com.google.android.gms.ads.AdActivity), part
// of the ads stand-in: no ad is ever shown, so this activity is never started and never on top.
package com.google.android.gms.ads

import android.app.Activity

class AdActivity : Activity()
