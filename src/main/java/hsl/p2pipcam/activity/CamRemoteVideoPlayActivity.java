/*
 * Plays back a recording stored on a remote camera, named by the file name and size passed in the
 * launching Intent. onCreate registers this activity with BridgeService for playback and recorder
 * callbacks and takes the device handle from TestActivity.userid. It then starts a background task
 * that binds the OpenGL renderer and begins playback. The device reports positions through
 * callBack_RecordPlayPos, which stores them in progressNow and posts to mHandler so the seek bar
 * moves on the main thread; releasing the seek bar restarts playback at the chosen position.
 * Playback stops in onStop and onDestroy and resumes in onRestart only while bStop marks it as
 * playing.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.To;

import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomAudioRecorder;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

/**远程设备视频播放
 *
 *
 */
public class CamRemoteVideoPlayActivity extends BaseActivity implements
        PlayListener, MyRender.RenderListener, CustomAudioRecorder.AudioRecordResult,RecorderListener {
    /**
     * Device handle copied from TestActivity in onCreate; every DeviceSDK call here uses it, and
     * audio callbacks are filtered against it.
     */
    public static long userid = 0;
    private GLSurfaceView glSurfaceView;
    private MyRender myRender;
    private boolean isAudio = true;
    private int flip = 0;
    CustomAudioRecorder customAudioRecorder;
    private CustomBuffer AudioBuffer;
    private AudioPlayer audioPlayer;

    private TextView connecting_show;

    private ImageView iv_play;//播放按钮
    private SeekBar seekBar1;//进度条
    private LinearLayout progressLayout;
    private String fname;//录像名称
    private String size;//当前录像大小
    private int progressSet;//seekBar设定值
    private Intent intentServer = new Intent("com.example.communication.RECEIVER");
    private Thread mThread = null;
    private boolean falgControl = true;
    private int qulaity = 1;
    private Runnable mRunadd = new Runnable() {
        @Override
        public void run() {
            falgControl = false;
            try {
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            falgControl = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_screen_remote_video);//远程设备视频播放
        // Registers for playback and recorder callbacks before LoadTask starts the stream.
        BridgeService.setPlayListener(this);
        BridgeService.setRecorderListener(this);
        // TestActivity.userid stays 0 until its connect thread gets a handle from createDevice, so
        // that screen must have connected first.
        userid = TestActivity.userid;
        customAudioRecorder = new CustomAudioRecorder(this);//采集

        AudioBuffer = new CustomBuffer();
        // The player reads from AudioBuffer, which callBackAudioData fills.
        audioPlayer = new AudioPlayer(AudioBuffer);//播放

        Intent intent=getIntent();
        // fname names the recording on the device; size is a numeric string that becomes the seek
        // bar maximum.
        fname=intent.getStringExtra("fname");
        size=intent.getStringExtra("size");

        initView();

        new LoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceSDK.stopPlayRecord(userid,fname);

    }

    private void initView() {

        glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        myRender = new MyRender(glSurfaceView);
        myRender.setListener(this);
        glSurfaceView.setRenderer(myRender);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        iv_play = (ImageView) findViewById(R.id.iv_play);//播放

        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);//进度条

        connecting_show = (TextView) findViewById(R.id.connecting_show);//加载中
        //总长
        int si=To.strNumToIntNum(size);
        seekBar1.setMax(si);//进度条,最大时长以录像大小为准
        // progressSet only records the latest value; playback jumps only when the thumb is
        // released, so one drag issues a single startPlayRecord call rather than one per step.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滑动到位置时调
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressSet = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                To.log("选择 progressSet:" + progressSet);
                // Restarts the same file from the released position; LoadTask uses this call with
                // position 1 for the first start.
                DeviceSDK.startPlayRecord(userid, fname, progressSet);
            }
        });
    }
    private int progressNow = 0;//当前进度时长
    /**
     * True while playback runs; palyOnClick toggles it, and onRestart resumes only when it is
     * true.
     */
    private boolean bStop=true;//播放状态
    /**播放暂停*/
    public void palyOnClick(View view) {
        // When playing, stops the stream and shows the play icon; otherwise shows the pause icon
        // and resumes from progressNow, the last position the device reported, using playRecordPos
        // instead of startPlayRecord.
        if (bStop){
            bStop = false;
            //暂停播放
            To.log("暂停 progressNow:" + progressNow);

            iv_play.setBackgroundResource(R.drawable.ic_media_play);
            DeviceSDK.stopPlayRecord(userid,fname);
        }else {
            bStop=true;
            //开始播放
            To.log("播放 progressNow:" + progressNow);
            iv_play.setBackgroundResource(R.drawable.ic_media_pause);
            DeviceSDK.playRecordPos(userid, fname, progressNow);
        }



    }

    @Override
    protected void onStop() {//当切换到别的界面时  调用
        super.onStop();
        // bStop is left unchanged here so onRestart can resume from progressNow.
        DeviceSDK.stopPlayRecord(userid,fname);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (bStop) {
            DeviceSDK.playRecordPos(userid, fname, progressNow);
        }
    }

    /** 播放界面设置 */
    public void settingOnClick(View view) {

    }

    /**实时 参数*/
    @Override
    public void cameraGetParamsResult(long nUserID, String Params) {

    }

    /**实时 音频*/
    @Override
    public void callBackAudioData(long nUserID, byte[] pcm, int size) {


        // Drops audio for other handles, and queues a packet only while the player reports it is
        // playing, so packets arriving at other times are discarded.
        if (nUserID == userid) {
            CustomBufferHead customBufferHead = new CustomBufferHead();
            CustomBufferData customBufferData = new CustomBufferData();
            // Each packet is wrapped with a head holding its byte length and a fixed start code
            // before being queued.
            customBufferHead.length = size;
            customBufferHead.startcode = 16711935;
            customBufferData.head = customBufferHead;
            customBufferData.data = pcm;
            if (audioPlayer.isAudioPlaying()) {
                AudioBuffer.addData(customBufferData);
            }
        }



    }

    /**实时 视频*/
    @Override
    public void callBackVideoData(long nUserID, byte[] data, int type, int size) {

    }

    @Override
    public void smartAlarmCodeGetParamsResult(long userid, String Params) {

    }

    /**实时 报警*/
    @Override
    public void smartAlarmNotify(long userid, String Params) {

    }

    /**实时 图片，初始化完成*/
    @Override
    public void initComplete(int size, int width, int height) {

        // frushHandler treats every message the same way and was created with the activity, so the
        // loading overlay is hidden on the main thread.
        Message msg = new Message();
        msg.what = 0;
        frushHandler.sendMessage(msg);
    }

    /**实时 拍摄 画面*/
    @Override
    public void takePicture(byte[] buffer, int width, int height) {
        To.tos(getApplicationContext(),"takePicture"+ width);

    }

    /**实时 音频*/
    @Override
    public void AudioRecordData(byte[] pcm, int size) {
        // Forwards PCM captured by customAudioRecorder to the device for the same handle.
        DeviceSDK.SendTalkData(userid, pcm,size);//把采集到的原生音频数据发回摄像头

    }


    /** 返*/
    public void back(View view) {
        To.log("返回");
        finish();
    }

    @Override
    public void callBack_RecordPlayPos(long nUserID, int position) {//点播 播放进度
        // Stored before posting so the handler reads the newest position; pausing and onRestart
        // also resume from this value.
        progressNow = position;
        Message msg = new Message();
        msg.what = 1;

        mHandler.sendMessage(msg);
    }


    /**
     * Only message 1 is acted on: it copies progressNow into the seek bar on the main thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                seekBar1.setProgress(progressNow);

            }

        }

        ;
    };

    private Handler frushHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLayout.setVisibility(View.GONE);
        }

        ;
    };

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            To.log("LoadTask");

            // Binds the renderer to the handle before starting playback at position 1; both native
            // calls run on the AsyncTask background thread.
            DeviceSDK.setRecordRender(userid, myRender);
            int s=1;
            DeviceSDK.startPlayRecord(userid, fname, s);

            return null;
        }
    }

}
