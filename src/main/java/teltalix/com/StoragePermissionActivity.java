/*
 * Runs a permission screen driven by a retry timer. onResume starts the timer, each tick asks for
 * storage and install-package permissions unless the denial dialog is up, and pausing stops it.
 * The system's answer arrives in onRequestPermissionsResult, which either hands off to
 * MainActivity or shows a dialog whose buttons open settings, close the page or retry faster.
 * deniedDialog is the shared state that keeps the tick from prompting over that dialog.
 */
package teltalix.com;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.AndComActivity;
import app.ui2.AndroidViewGroup;
import app.ui2.AppContext;
import app.ui2.BaseActivity;
import app.ui2.DelayTask;
import app.ui2.ExitDialog;
import app.ui2.ImageControl;
import app.ui2.LinearBox;
import app.ui2.TextControl;

/**
 * 存储权限申请页
 *
 * 页面通过定时器反复申请读写/安装权限：
 * <ul>
 *   <li>授权成功：关闭本页并打开 {@code MainActivity}。</li>
 *   <li>被拒绝：弹出对话框引导用户重新申请或到系统设置开启权限。</li>
 * </ul>
 */
public class StoragePermissionActivity extends BaseActivity
{
    // ===== 运行期成员 =====
    /** 权限重试定时器：定时重新申请存储 / 安装权限 */
    protected DelayTask permissionTimer;     // 定时器

    /** 页面根布局容器 */
    protected LinearBox rootLayout;          // 主布局

    /** 权限布局 */
    protected LinearBox permissionLayout;    // 权限布局

    /** 按钮布局 */
    protected LinearBox buttonLayout;        // 按钮布局

    /** 内容区布局 */
    protected LinearBox contentLayout;       // 内容布局

    /** 顶部 Logo 图片 */
    protected ImageControl logoView;         // Logo 控件

    /** 页脚布局 */
    protected LinearBox footerLayout;        // 页脚布局

    /** 版本号文本 */
    protected TextControl versionText;       // 版本号文本

    /** 权限被拒绝对话框 */
    protected ExitDialog deniedDialog;       // 拒绝对话框

    public StoragePermissionActivity()
    {
        // ----- 初始化权限重试定时器：2000ms 间隔 -----
        permissionTimer	= new DelayTask();
        // onRetryTick calls start again at the end of every tick, which keeps the requests
        // repeating.
        permissionTimer.setOnTickListener(this::onRetryTick,0);
        permissionTimer.delayMillis	= 2000; //2s
    }

    @Override
    public AndroidViewGroup GetAndroidActivityContainer()
    {
        // Null until onInitAndroidActivity has inflated the layout.
        return rootLayout;
    }

    @Override
    protected boolean onInitAndroidActivity()
    {
        // If the base initialisation fails, the layout is never inflated and every field below
        // stays null.
        if(!super.onInitAndroidActivity())
        {
            return false;
        }

        // ----- 设置内容视图并初始化各布局组件 -----
        setContentView(R.layout.rg_n52886);
        /* 主布局 */
        rootLayout = new LinearBox(this,(LinearLayout)findViewById(R.id.rg_n52886));
        rootLayout.onInitControlContent(this,null);
        /* 权限布局 */
        permissionLayout = new LinearBox(this,(LinearLayout)findViewById(R.id.rg_n52887));
        permissionLayout.onInitControlContent(this,null);
        /* 按钮布局 */
        buttonLayout = new LinearBox(this,(LinearLayout)findViewById(R.id.rg_n52888));
        buttonLayout.onInitControlContent(this,null);
        /* 内容布局 */
        contentLayout = new LinearBox(this,(LinearLayout)findViewById(R.id.rg_n52889));
        contentLayout.onInitControlContent(this,null);
        /* Logo 控件 */
        logoView = new ImageControl(this,(ImageView)findViewById(R.id.rg_n52890));
        logoView.onInitControlContent(this,null);
        logoView.setImageResource(R.drawable.log);
        logoView.setAutoScale(true);
        /* 页脚布局 */
        footerLayout = new LinearBox(this,(LinearLayout)findViewById(R.id.rg_n52891));
        footerLayout.onInitControlContent(this,null);
        /* 版本号文本 */
        versionText = new TextControl(this,(TextView)findViewById(R.id.rg_n52892));
        versionText.onInitControlContent(this,null);

        return true;
    }

    /**
     * 提交存储 / 安装权限申请（结果由 onRequestPermissionsResult 回调）
     */
    protected void requestStoragePermissions()
    {
        String[] permissions = new String[]{
                permission.WRITE_EXTERNAL_STORAGE,//写入存储
                permission.READ_EXTERNAL_STORAGE,//读取存储
                permission.REQUEST_INSTALL_PACKAGES//安装包权限
        };
        // Request code 1 is the only one onRequestPermissionsResult acts on; the results for all
        // three permissions come back together.
        applyForPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // A null or empty result array skips everything, including the timer restart below.
        if(grantResults != null && grantResults.length > 0)
        {
            if(requestCode == 1)
            {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome; the read
                // and install results are not looked at.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // 授权成功：提示后关闭本页并打开 MainActivity
                    AppContext.showToast("读写手机存储权限已授权成功！",true);
                    // Finishes this page and passes 6 to both sStartNewActivity and
                    // finishWithResult; the timer is still restarted below.
                    AndComActivity.finishActivity(this);
                    AndComActivity.sStartNewActivity(this,MainActivity.class,null,0,0,6);
                    AndComActivity.finishWithResult(this,6);
                }
                else
                {
                    // 被拒绝：提示并弹对话框引导至系统设置
                    AppContext.showToast("读写手机存储权限授权被拒绝！",true);
                    showPermissionDeniedDialog();
                }
            }

            // 不论结果如何继续定时重试
            permissionTimer.start();
        }
    }

    @Override
    public void onActivityPaused()
    {
        // Stopping on pause keeps the timer from prompting while the page is in the background;
        // onResume starts it again.
        super.onActivityPaused();
        // 停止重试定时器
        permissionTimer.stop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 打开或回到本页时（重新）开始申请
        permissionTimer.start();
    }

    /**
     * 弹出"权限被拒绝，如何处理"对话框
     */
    protected void showPermissionDeniedDialog()
    {
        // Each denial builds a new dialog and overwrites deniedDialog, which onRetryTick checks to
        // hold back requests while it is showing.
        ExitDialog exitDialog = deniedDialog = ExitDialog.create(this);
        exitDialog.setMessage("您拒绝了权限,导致本程序无法使用,是否重新申请前往设置开启权限？");
        exitDialog.addButton("不了",DialogInterface.BUTTON_NEGATIVE);
        exitDialog.addButton("重新申请",DialogInterface.BUTTON_NEUTRAL);
        exitDialog.addButton("前往",DialogInterface.BUTTON_POSITIVE);
        exitDialog.show();

        // The listener is attached after show with tag 0, which arrives as handleDialogChoice's
        // value argument.
        exitDialog.setOnDialogListener(this::handleDialogChoice,0);
    }

    protected int handleDialogChoice(ExitDialog callback, int value, int buttonChoice)
    {
        if(buttonChoice == DialogInterface.BUTTON_POSITIVE)
        {
            // 前往：打开系统设置手动授权
            AndComActivity.openAppSettings(this);
        }
        else if(buttonChoice == DialogInterface.BUTTON_NEGATIVE)
        {
            // 不了：直接结束本页
            AndComActivity.finishActivity(this);
        }
        else if(buttonChoice == DialogInterface.BUTTON_NEUTRAL)
        {
            // 重新申请：停掉当前定时，以短间隔重新开始
            permissionTimer.stop();
            // The 500 ms interval is kept for the rest of this activity's life; nothing sets it
            // back to 2000.
            permissionTimer.delayMillis = 500;
            permissionTimer.start();
        }

        return 0;
    }

    /**
     * 权限重试定时器回调：再次发起申请（拒绝对话框显示时跳过）
     */
    protected int onRetryTick(DelayTask caller, int value)
    {
        // A null deniedDialog means no denial has happened yet, so the request goes ahead.
        if(deniedDialog == null || !deniedDialog.isShowing())
        {
            requestStoragePermissions();
        }
        // Restarted on every tick, even when the request was skipped, so checking continues until
        // the page pauses.
        permissionTimer.start();
        return 0;
    }
}
