package tw.com.peltanor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;

import helper.LogHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import tw.com.peltanor.twtm.R;

public class QRCodeActivity
        extends Activity
        implements ZXingScannerView.ResultHandler {
    private String codeType;
    private ZXingScannerView scannerView;
    private String host;


    @Override
    public void handleResult(Result rawResult) {
        LogHelper.log("QRcode URL", rawResult.getText());
        LogHelper.log("QRCode Format", rawResult.getBarcodeFormat().toString());
        String url = "http://"+host+rawResult.getText();

        if (rawResult.getBarcodeFormat().toString().equals("QR_CODE")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("QR_CODE_URL", url));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.qrcode_error), Toast.LENGTH_SHORT).show();
        }
        // Resumes the preview after each result so scanning continues after the error toast.
        scannerView.resumeCameraPreview(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        codeType = getIntent().getStringExtra("QRCODE_TYPE");
        host = getIntent().getStringExtra("QRCODE_URL");
        setContentView(this.scannerView);
    }

    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so the first decoded frame reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
