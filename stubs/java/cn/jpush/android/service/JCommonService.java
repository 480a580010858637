// Stand-in for the JPush Android client's JCommonService: the service the client runs in, here a
// plain Service that binds to nothing. See README.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
