/*
 * Runs a protocol test screen. It starts SmartService, sends typed comma-separated hex frames
 * through that service, and keeps a colored log of frames in a TextView inside a ScrollView. init
 * loads the log from a private app file and keeps fos and fis open, and onDestroy writes the log
 * back and closes both. The public static MAIN holds the live instance from onCreate to onDestroy,
 * and getProcotol appends lines through the main-thread handler. While the screen is resumed, a
 * NaviProxy listener starts GPS on connect and stops it on disconnect.
 */
package com.rendara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvarex.hdmi.mhl.R;
import com.rendara.procotol.ProcotolConstant;
import com.rendara.proxy.NaviProxy;
import com.rendara.proxy.binder.listener.NaviCallbackListener;
import com.rendara.proxy.ui.SmartLinkActivity;
import com.rendara.service.SmartService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

@SuppressLint("NewApi") 
public class MainActivity extends SmartLinkActivity {
    private String TAG = MainActivity.class.getName();
    /**
     * Name of the private file in the app's files directory that holds the log text between runs;
     * clear empties it.
     */
    private static final String file = "protocal_record";
    private EditText send_procotol;
    private TextView get_procotol;
    /**
     * Set to this in onCreate and reset to null in onDestroy, so any caller must check it for null
     * first.
     */
    public static MainActivity MAIN;
    private ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAIN = this;
        // The package is set so the action intent is explicit, since newer Android releases reject
        // implicit service intents.
        Intent intent = new Intent("com.rendara.service.SmartService").setPackage(getPackageName());
        startService(intent);
        setContentView(R.layout.main_activity);
        send_procotol = (EditText) findViewById(R.id.send_procotol);
        // Prefills a sample frame in the comma-separated hex format that sendProcotol parses.
        send_procotol.append("FF,55,00,04,02,08,00,00,0E");
        get_procotol = (TextView) findViewById(R.id.get_procotol);
        scrollView = (ScrollView) findViewById(R.id.id_scroll);
        init();
    }
    /**
     * Created while the activity is built on the main thread, so runnables posted by getProcotol
     * run where views may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * fis and fos are opened together in init and closed in onDestroy; either stays null if
     * opening failed.
     */
    FileInputStream fis;
    FileOutputStream fos;
    
    /**
     * Loads the saved log into the view and leaves the file as it is, so a process that dies
     * without onDestroy keeps it. onDestroy replaces the file with the whole view, so the file
     * holds what was shown instead of piling up copies.
     */
    private void init(){
            try {
                // Opening for append first creates the file if it is absent, so the openFileInput
                // that follows does not fail on first launch.
                fos = openFileOutput(file, MODE_APPEND);
                fis = openFileInput(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(fis != null){
                // The whole file is gathered into memory before splitting, so a line that spans
                // two 1 KB reads is not cut in half.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                int len;
                try {
                    while((len = fis.read(buffer))!=-1){
                        ostream.write(buffer, 0, len);
                    }
                    // String.split drops trailing empty strings, so a final newline adds no blank
                    // entry, but an empty file still yields one empty string and appends one blank
                    // line.
                    String[] readStr = ostream.toString().split("\n");
                    for(String str : readStr){
                     // 创建带有颜色的SpannableString
                        SpannableString spannableString = new SpannableString(str);
                        // The saved file is plain text, so colors are rebuilt here: lines
                        // containing the marker string become red and every other line green.
                        if(str.contains("获取的协议")){
                            spannableString.setSpan(
                                    new ForegroundColorSpan(Color.RED), 0,
                                    str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else{
                            spannableString.setSpan(
                                    new ForegroundColorSpan(Color.GREEN), 0,
                                    str.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        get_procotol.append(spannableString);
                        get_procotol.append("\n");
                        // LinkMovementMethod makes clickable spans react to taps and lets the
                        // TextView handle its own scrolling.
                        get_procotol.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // Called once after every line is appended; scrollToBottom posts the scroll so
                    // it runs after layout has measured the new text.
                    scrollToBottom(scrollView, get_procotol);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MAIN = null;
        // fos was opened in append mode, so the file is truncated first. Appending the full view
        // text then replaces the earlier log instead of duplicating it.
        if(fos != null){
            try {
                fos.getChannel().truncate(0);
                CharSequence text = get_procotol.getText();
                // getText().toString() drops the color spans, so only plain text reaches the file
                // and init rebuilds the colors on the next launch.
                fos.write(text.toString().getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(fis != null){
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Posts to the calling thread's looper, the main thread when called from init, so the heights
     * read inside are measured ones. The offset is the inner view's height minus the scroll view's
     * height, floored at zero. Example: inner 1500 px and scroll view 600 px give scrollTo(0,
     * 900); inner 400 px gives 0.
     */
    public static void scrollToBottom(final View scrollView, final View inner) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null views make the posted task return quietly instead of throwing.
                if (scrollView == null || inner == null) {
                    return;
                }
                // 内层高度超过外层
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.scrollTo(0, offset);
            }
        });
    }
    
    /**
     * Returns the longer screen side in pixels, measured including system bars where the platform
     * allows. Above API 16 it uses getRealSize, so a 1080 by 1920 display gives 1920 in either
     * orientation. Older releases start from getSize and then try a reflected call.
     */
    private int getHeightForDiffVersion(){
        int androidVerion = Build.VERSION.SDK_INT;
        int screenH = 0;
        Point point = new Point();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // JELLY_BEAN is API 16, so this branch runs from API 17, where Display.getRealSize exists.
        if(androidVerion>Build.VERSION_CODES.JELLY_BEAN){
            d.getRealSize(point);
            if(point.y>point.x){
                screenH = point.y;
            }else{
                screenH = point.x;
            }
        }else{
            d.getSize(point);
            screenH = point.y;
            Method touchMethod = null;
                try {
                    // API 13 looks up the getReal* names and APIs 14 to 16 the getRaw* names.
                    // Below 13 no method is looked up, and the height from getSize is returned.
                    if(androidVerion == Build.VERSION_CODES.HONEYCOMB_MR2){
                        if(point.y>point.x){
                            touchMethod = d.getClass().getMethod("getRealHeight");
                        }else{
                            touchMethod = d.getClass().getMethod("getRealWidth");
                        }
                    }else if(androidVerion > Build.VERSION_CODES.HONEYCOMB_MR2){
                        if(point.y>point.x){
                            touchMethod = d.getClass().getMethod("getRawHeight");
                        }else{
                            touchMethod = d.getClass().getMethod("getRawWidth");
                        }
                    }
                    if(touchMethod!=null)
                        screenH = (Integer) touchMethod.invoke(d);
                    
                } catch (Exception e) {
                    // Any lookup, invoke or cast failure falls back to getSize's height.
                    screenH = point.y;
                }
        }
        return screenH;
    }
    
    @Override
    protected void onResume() {
        // Registered only while resumed, and onPause removes it, so connect and disconnect
        // callbacks reach this screen only in the foreground.
        NaviProxy.getInstance().addNaviCallbackListener(mListener, getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        NaviProxy.getInstance().removeNaviCallbackListener(mListener);
        super.onPause();
    }

    /**
     * Each comma field is parsed as base 16 and narrowed to a byte, so "FF,55,0E" becomes 0xFF (-1
     * as a Java byte), 0x55, 0x0E. "1FF" keeps only its low byte 0xFF. An empty or non-hex field,
     * as in "FF,,55" or " 55", throws NumberFormatException, which shows an error toast and
     * returns before anything is sent.
     */
    public void sendProcotol(View view){
        String sendStr = send_procotol.getText().toString();
        if(sendStr!=null&&!"".equals(sendStr)){
            String[] procotolStr = sendStr.split(",");
            byte[] dataArray = new byte[procotolStr.length];
            try {
                for(int i=0;i<dataArray.length;i++){
                    dataArray[i] = (byte) Integer.parseInt(procotolStr[i],16);
                }
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "输入错误！", Toast.LENGTH_SHORT).show();
                return;
            }
            SmartService instance = SmartService.getInstance();
            // A null service instance is reported with a toast instead of sending.
            if(instance!=null){
                instance.sendProcotol(dataArray);
            }else{
                Toast.makeText(getApplicationContext(), "服务未启动！", Toast.LENGTH_SHORT).show();
            }
            // Runs after every non-empty input that parsed, whether or not the service instance
            // was there.
            ProcotolConstant.rep_carinfo();
        }
    }
    
    /**
     * Flips after each tap, so taps alternate notifyTTSOutPut(true) and notifyTTSOutPut(false),
     * starting with true.
     */
    private boolean isStart = true;
    public void sendNavi(View view){
        NaviProxy.getInstance().notifyTTSOutPut(isStart);
        isStart = !isStart;
    }
    
    /**
     * Static, so it outlives this activity: once setGpsProtocolType returns true, later connects
     * skip protocol and frequency setup and go straight to startGps.
     */
    private static boolean pro_state = false;
    Runnable startGpsRunnable = new Runnable() {
        @Override
        public void run() {
            if(!pro_state){
                pro_state = NaviProxy.getInstance().setGpsProtocolType(1);
                // The frequency is set even when the protocol type was refused; startGps runs only
                // after a true result.
                NaviProxy.getInstance().setGpsDataFrequency(1);
            }
            if(pro_state ){
                NaviProxy.getInstance().startGps();
            }
        }
    };
    
    /**
     * reqTTSDelay and onGpsData are left empty. onConnected calls startGpsRunnable.run directly on
     * the callback's thread rather than posting it.
     */
    private NaviCallbackListener mListener = new NaviCallbackListener() {
        
        @Override
        public void onDisconnected() {
            NaviProxy.getInstance().stopGps();
        }
        
        @Override
        public void onConnected() {
            startGpsRunnable.run();
        }
        
        @Override
        public void reqTTSDelay(int aTTSDelay) {
            
        }

        @Override
        public void onGpsData(byte[] data) {
        }
    };
    
    public void getProcotol(final SpannableString hexString) {
        // Posting through mHandler lets any thread add a line. The SpannableString keeps its color
        // in the view, and the trailing newline matches the one-entry-per-line format that init
        // splits on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                get_procotol.append(hexString);
                get_procotol.append("\n");
                get_procotol.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
    
    public void click(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is the status bar height. The title bar height is then the
        // content view's top minus it, e.g. 123 - 75 = 48.
        int statusBarHeight = frame.top;
         
        int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // statusBarHeight是上面所求的状态栏的高度
        int titleBarHeight = contentTop - statusBarHeight;
        
        Toast.makeText(getBaseContext(), "click", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * click1 to click4 each read the view's window location and show a toast, and all four show
     * the text "click1".
     */
    public void click1(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Toast.makeText(getBaseContext(), "click1", Toast.LENGTH_SHORT).show();
    }
    
    public void click2(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Toast.makeText(getBaseContext(), "click1", Toast.LENGTH_SHORT).show();
    }
    public void click3(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Toast.makeText(getBaseContext(), "click1", Toast.LENGTH_SHORT).show();
    }
    public void click4(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Toast.makeText(getBaseContext(), "click1", Toast.LENGTH_SHORT).show();
    }
    
    public void calib(View view){
        Intent intent = new Intent(getApplicationContext(),CalibrationLandscape.class); 
        // The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        startActivity(intent);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Toast.makeText(getApplicationContext(), "最小左边（x，y） = "+("("+location[0]+","+location[1]+")"), Toast.LENGTH_SHORT).show();
        // Reports the view's window bounds: a 200 by 80 view at (40,100) shows (40,100) and
        // (240,180).
        Toast.makeText(getApplicationContext(), "最大右边（x，y） = "+("("+(location[0]+view.getWidth())+","+(location[1]+view.getHeight()))+")", Toast.LENGTH_SHORT).show();
    }
    
    public void blue(View view){
        getHeightForDiffVersion();
    }
    
    public void clear(View view){
        CharSequence text = get_procotol.getText();
        String str = text.toString();
        get_procotol.setText("");
        scrollView.scrollBy(0, 0);
        try {
            // Opening in MODE_PRIVATE truncates the file. fos from init still refers to the same
            // file, and onDestroy truncates and rewrites through it, so the file ends up with
            // whatever was logged after the clear.
            FileOutputStream os = openFileOutput(file, MODE_PRIVATE);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
