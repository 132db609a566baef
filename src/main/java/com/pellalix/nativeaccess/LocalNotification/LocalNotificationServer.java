/*
 * A service that keeps a list of reminders and shows each one as a notification when its time
 * comes. A new list arrives as a DataParcelable extra and replaces the stored one. The service
 * sorts the list by timestamp and sets an exact wakeup alarm for the earliest item, using a
 * PendingIntent that starts this same service with flag 1. It then moves that item on to its next
 * occurrence or drops it, so the stored list stays one occurrence ahead of the alarm. When the
 * alarm starts the service, it shows the notification and schedules the new head. The list, the id
 * code and the last scheduled time are written to private files after each command and in
 * onDestroy, and read back in onCreate.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalNotificationServer extends Service {
    private static final String CHANNEL_ID = "NotificationServer";


    public LocalNotificationServer() {
    }

    private Context context;
    /**
     * Reminders, sorted by timestamp before each scheduling step; null when no saved list could be
     * read.
     */
    public ArrayList<MyData> data;
    /**
     * Put in each alarm intent as its id and used as the notification id; saved and restored with
     * the list.
     */
    private int  code= 100;
    /**
     * Time of the last alarm set. Items at or before it are treated as already scheduled; 0 means
     * none, so the next item is always scheduled.
     */
    private long lastSchedTimestamp = 0;
    /**
     * Names of the files in app-private storage that hold the list, code and lastSchedTimestamp.
     */
    private final String dataFileName="localNotificatonObj";
    private final String codeFileName="codename";
    private final String lastSchedTimestampFileName="LSTname";
    private AlarmManager alarmManager;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("localnoti","service onbind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("localnoti","service oncrate");
        context = getApplicationContext();
        // context must be set first, because the file reads go through it.
        readAllData();
        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PowerManager powerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "LocalNotificationServer"
        );
        notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        // Needs notificationManager, so it runs after that is assigned.
        initChannel();

    }

    @Override
    public void onDestroy() {
        Log.d("localnoti","service ondestroy");
        saveAllData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("localnoti","service onstartCommand");
        // Keeps the CPU awake while an alarm-started command is handled.
        wakeLock.acquire();
        // With START_STICKY the system may restart the service with a null intent; in that case
        // nothing is handled or saved.
        if(intent!=null) {
            getParcelData(intent);
            getNotificationData(intent);

            saveAllData();
        }
        wakeLock.release();
        return START_STICKY;
    }

    /**
     * Handles the alarm intents built in sendPendingIntentRepeat, which carry flag 1. All extras
     * must be present, and an id of 0 counts as missing. After showing the notification, it
     * schedules the current head of the list, which is already one occurrence past the alarm that
     * just fired.
     */
    private void getNotificationData(Intent intent) {
        int flag= intent.getIntExtra("flag",0);
        if(flag==1){

            String  title = intent.getStringExtra("title");
            String  body = intent.getStringExtra("body");
            String  type = intent.getStringExtra("type");
            int  id = intent.getIntExtra("id",0);
            String  pacageName = intent.getStringExtra("package");
            if(title==null || body==null || type==null || id==0 || pacageName==null) {
                return;
            }
            showNotification(title,body,type,pacageName,id);
            sort(data);
            if(data!=null && data.size()>=1)
                this.pushNext(data.get(0));
        }
        else {
            test_show("flag!=1");
        }
    }

    /**
     * A new list resets lastSchedTimestamp, so its head is scheduled even when it is earlier than
     * the previous alarm. A parcel with a null list leaves the stored list untouched.
     */
    private void getParcelData(Intent intent) {
        DataParcelable dp = intent.getParcelableExtra("DataParcelable");
        if (dp != null) {
            lastSchedTimestamp=0;
            if(dp.data!=null) {
                data = dp.data;
            }
            else
                return;

            sort(data);
            if(data.size()>=1)
                this.pushNext(data.get(0));
        }
    }

    /**
     * Creates the channel that both the foreground notification and showNotification post to.
     */
    private void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            String channelName = "LocalNotificationServer";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            //Foreground
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
            Notification notification = builder.build();
            // From Android 8.0 the service runs in the foreground, with notification id 1 and a
            // plain notification on the service's channel.
            startForeground(1,notification );
        }
    }

    /**
     * Reads the whole file as text in chunks of 1024 chars; a missing or unreadable file gives
     * null.
     */
    public String readfile(String filename, Context context){
        StringBuilder resultBuilder = new StringBuilder();
        try (InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(filename)))
        {
            char[] buf = new char[1024];
            int len;
            while ((len = inputStreamReader.read(buf, 0, 1024)) >= 0) {
                resultBuilder.append(buf, 0, len);
            }

        }catch (Exception e){
            Log.d("localnoti", "service read file faild2"+e.getMessage());
            return null;
        }
        return resultBuilder.toString();
    }
    /**
     * Replaces the file's content with the text bytes; returns false on any exception.
     */
    public boolean writefile(String filename,String content){
        try
        {
            FileOutputStream outputStream =context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
            Log.d("localnoti","write failed msg="+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Missing files leave the defaults in place: a null list, code 100 and lastSchedTimestamp 0.
     * The code and timestamp are stored as decimal text.
     */
    public void readAllData(){
        data=readFileList(dataFileName);
        String stmp = readfile(codeFileName,context);
        if(stmp!=null)
            code=Integer.valueOf(stmp);
        stmp = readfile(lastSchedTimestampFileName,context);
        if(stmp!=null)
            lastSchedTimestamp =Long.valueOf(stmp);
    }
    public void saveAllData(){
        writeFileList(dataFileName,data);
        writefile(codeFileName,String.valueOf(code));
        writefile(lastSchedTimestampFileName,String.valueOf(this.lastSchedTimestamp));

    }

    /**
     * Uses Java object serialization for the whole list; a null list is written as a null
     * reference, which readFileList reads back as null.
     */
    private void writeFileList(String filename,ArrayList<MyData> list){
        try {
            FileOutputStream out = context.openFileOutput(filename,Context.MODE_PRIVATE);
            ObjectOutputStream output = new ObjectOutputStream(out);
            output.writeObject(list);
            output.close();
        }catch (Exception e){
            Log.d("localnoti","service save file faild"+e.getMessage());
        }

    }

    private ArrayList<MyData> readFileList(String filename){
        ArrayList<MyData> list=null;
        try(FileInputStream in = context.openFileInput(filename);
            ObjectInputStream input = new ObjectInputStream(in)){
            list= (ArrayList<MyData>) input.readObject();
        }catch (Exception e){
            Log.d("localnoti","service read file faild");
            return null;
        }

        return list;
    }

    /**
     * Schedules the first item that is due more than five minutes from now; items inside that
     * window stay in the list unchanged. For example, with items due in 2 and 10 minutes, only the
     * 10-minute item is pushed.
     */
    public void recivedData(){
        if(this.data==null) {
            return;
        }
        sort(this.data);
        long nowtime= System.currentTimeMillis();

        // 跳过五分钟内到期的提醒
        for (int i = 0; i< this.data.size(); i++){
            if(data.get(i).timestamp<=nowtime + 5*60*1000){
            }
            else{
                //至少有个提醒数据，则 推送给调度
                if(this.data.size()>=1)
                    this.pushNext(this.data.get(i));
                break;
            }
        }
    }

    /**
     * Schedules the reminder, then moves it on to its next time. "once" items and unknown types
     * are dropped from the list; repeating items are pushed forward by one period. An overdue
     * reminder, which sendPendingIntentRepeat has already moved and scheduled, is left as it is.
     */
    private void pushNext(MyData data) {
        if(data==null)
            return;
        if(sendPendingIntentRepeat(data))
            return;
        if(data.type.equals("once")){
            this.data.remove(data);
        }
        else if(data.type.equals("everyDay")){
            data.timestamp +=DateUtils.DAY_IN_MILLIS;
        }
        else if(data.type.equals("everyWeek")){
            data.timestamp +=DateUtils.WEEK_IN_MILLIS;
        }
        else if(data.type.equals("test")){
            data.timestamp +=10*60*1000;
        }
        else {
            this.data.remove(data);
        }

    }

    /**
     * Returns true only when it has handled an overdue item itself. An item at or before
     * lastSchedTimestamp is not scheduled, and the caller still advances or removes it. A future
     * item gets an alarm at its timestamp, and lastSchedTimestamp records it.
     */
    private boolean sendPendingIntentRepeat(MyData d) {
        if(d.timestamp<=this.lastSchedTimestamp) {
            test_show("d.timestamp <= lastSchedTimestamp");
            return false;
        }
        long nowTime = System.currentTimeMillis();
        if(d.timestamp<= nowTime ){//如果有已经过期的提醒。把它加上去
            test_show("timestamp<=nowtime");
            if(d.type.equals("everyDay")){
                // Moves the item to the first occurrence after now. For example, 2.5 days overdue
                // gives (int)2.5 + 1 = 3 periods, so the new time lands half a day ahead.
                int periods = (int)(( nowTime -d.timestamp)/DateUtils.DAY_IN_MILLIS)+1;
                test_show("periods="+periods);
                d.timestamp +=periods*DateUtils.DAY_IN_MILLIS;
            }
            else if(d.type.equals("everyWeek")){
                int periods = (int)((nowTime -d.timestamp)/DateUtils.WEEK_IN_MILLIS)+1;
                d.timestamp +=periods*DateUtils.WEEK_IN_MILLIS;
            }
            else {
                test_show("once <=nowtime");
                this.data.remove(d);
            }
            sort(this.data);
            // Re-sorts and recurses on the new head, which may be this item or another.
            if(data.size()>=1)
                this.pushNext(data.get(0));

            return true;
        }

        Intent it = new Intent(context, LocalNotificationServer.class);
        it.putExtra("title",d.title);
        it.putExtra("body",d.body);
        it.putExtra("type",d.type);
        it.putExtra("id",code);
        it.putExtra("flag",1);
        it.putExtra("package",d.pacageName);
        // A fixed request code with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so an
        // earlier alarm set here no longer fires; only one alarm is outstanding.
        PendingIntent pi = PendingIntent.getService(context,1314,it,PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //安卓6以上，
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,d.timestamp,pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,d.timestamp,pi);
        }
        this.lastSchedTimestamp=d.timestamp;
        Log.d("localnoti","service sendPendingIntentRepeat");
        return false;
    }

    /**
     * Tapping opens the launch activity of the given package. id is used both as the PendingIntent
     * request code and as the notification id, so a notification with the same id replaces the
     * earlier one.
     */
    private void showNotification(String title,String body,String type,String pacageName,int id) {
        PackageManager pm=context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pacageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(body);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setDefaults(Notification.DEFAULT_SOUND); //WITH SOUND ONLY
        final Resources resources = context.getResources();
        final int app_icon_rid = resources.getIdentifier("app_icon", "drawable",
                pacageName);
        // When this context's resources have no app_icon drawable under the package name, it falls
        // back to the package's application icon. If that icon is not a BitmapDrawable, the cast
        // throws and the system default icon is used.
        if (app_icon_rid == 0) {
            try {
                Drawable drawable = context.getPackageManager().getApplicationIcon(pacageName);
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setSmallIcon(Icon.createWithBitmap(bitmap));
                } else {
                    builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                }
                builder.setLargeIcon(bitmap);
            } catch(Exception ex) {
                builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
            }
        } else {
            builder.setSmallIcon(app_icon_rid);
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, app_icon_rid));
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            notificationManager.notify(id, builder.build());
        else
            notificationManager.notify(id, builder.getNotification());

    }

    private void test_show(String msg){
        Log.e("localnoti",msg);


    }

    /**
     * An in-place bubble sort by ascending timestamp; it swaps only on a strictly greater
     * timestamp, so items with equal times keep their order. A null list is ignored.
     */
    private void sort(ArrayList < MyData > list) {
        if(list==null)
            return;
        for(int i=list.size();i>1;i--)
            for(int j=0;j<i-1;j++){
                if(list.get(j).timestamp >list.get(j+1).timestamp){
                    MyData tmp=list.get(j);
                    list.set(j,list.get(j+1));
                    list.set(j+1,tmp);
                }
            }
    }
}
