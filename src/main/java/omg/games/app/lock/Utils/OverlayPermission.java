/*
 * Service that shows a full-width, non-focusable panel from the overlay_dialog layout at the
 * bottom of the screen as soon as it is created. Both the close button and a 5-second timer end it
 * by stopping the service. onDestroy then removes the view from the WindowManager.
 */
package omg.games.app.lock.Utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import omg.games.app.lock.R;

@SuppressLint("NewApi")
public class OverlayPermission extends Service {
    private WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View overlayView;
    ImageView closeButton;
    Context context;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);


        // Inflated without a parent because it is attached directly to the window manager below.
        overlayView = layoutInflater.inflate(R.layout.overlay_dialog, null, false);

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.BOTTOM;
        // The view is added at once in onCreate; onDestroy checks overlayView before removing it.
        windowManager.addView(overlayView,layoutParams);
        closeButton=(ImageView)overlayView.findViewById(R.id.imgClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOverlay(overlayView);
            }
        });

        // Close the overlay on its own after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeOverlay(overlayView);
            }
        },5000);

    }


public void closeOverlay(View overlayView){
    // Stopping the service is the only way the panel closes; the view itself is removed in
    // onDestroy, not here.
    stopService(new Intent(this,OverlayPermission.class));

}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayView!=null)
            windowManager.removeView(overlayView);
    }



}
