/*
 * Composes either a new feed post or a comment on one post, depending on whether the launching
 * intent carries "dazlivedate". initData reads that extra, and initView then switches the title
 * and, in comment mode, hides the location and attachment controls. The header button (-3) checks
 * the text length and calls addDazLive or addDazLiveComment on the shared DazLive; only success
 * closes the screen. Camera and gallery buttons open UploadPictureActivity for a result whose file
 * name replaces the default "nopic.jpg". Location updates flow through the same 90/91/92 commands
 * as in the list screen.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydavio.core.DazLocation;
import com.sydavio.core.LocationNotify;
import com.sydavio.extend.DazLive;
import com.sydavio.service.dazService;

import greendroid.widget.AsyncImageView;

public class DazLivePublishActivity extends BaseActivity implements LocationNotify{

	Button btLocation,btCamera,btGallery,btSmile,btTopic;
	EditText edContent;
    DazLocation dazLocation;
    LinearLayout llAttachView;
    Boolean isFirst=true;
    DazLive dazLive;
    String dazLiveItemDate;
    AsyncImageView ivImage;
    /**
     * Default picture name meaning no attachment; the feed list hides its image view for this
     * value.
     */
    String filename="nopic.jpg";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dazpublisherscreen);
        initData();
        initView();
        initEvent();
	}
	@Override
	public void initData() {
		dazLocation=new DazLocation(this,this);
		dazLive=dazService.client.dazLive;
		// Null means a new post; any value selects comment mode for the post with that date.
		dazLiveItemDate=getIntent().getStringExtra("dazlivedate");
		edContent=(EditText)findViewById(R.id.edDazLiveContent);
		btLocation=(Button)findViewById(R.id.btDazLiveLocation);
		llAttachView=(LinearLayout)findViewById(R.id.llDazliveAttachView);
		btSmile=(Button)findViewById(R.id.btnDazlivePublisherSmile);
		btTopic=(Button)findViewById(R.id.btnDazlivePublisherTopic);
		btCamera=(Button)findViewById(R.id.btnDazlivePublisherCam);
		btGallery=(Button)findViewById(R.id.btnDazlivePublisherGallery);
		ivImage=(AsyncImageView)findViewById(R.id.ivDazlivePublisherImage);
	}

	@Override
	public void initView() {
		if(dazLiveItemDate==null){
			setTitle(R.string.strPublishDazlive);
			// Prefills the location label passed in from the list screen.
			btLocation.setText(getIntent().getCharSequenceExtra("dazlocation"));
		}else{
			setTitle(R.string.strPublishComment);
			btLocation.setVisibility(View.GONE);
			llAttachView.setVisibility(View.GONE);
		}
		setButton(-3, R.string.strPublishLive, true);
		llList.setVisibility(View.GONE);
		llFooter.setVisibility(View.GONE);
	}
	@Override
	public void initEvent() {
		btLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			Progress(R.string.strStatusLocating);
    	        dazLocation.StartLocation();
    	        btLocation.setEnabled(false);
			}});
        btSmile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}});
		btTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}});
        btCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DazLivePublishActivity.this, UploadPictureActivity.class);
				intent.putExtra("picturesrc", 0);
				// Both picture buttons use request code 1 and differ only in the picturesrc extra
				// (0 or 1), so onActivityResult handles them alike.
				startActivityForResult(intent, 1);
			}});
        btGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DazLivePublishActivity.this, UploadPictureActivity.class);
				intent.putExtra("picturesrc", 1);
				startActivityForResult(intent, 1);
			}});

	}
	@Override
	public void onCommand(int action, Object obj) {
		super.onCommand(action, obj);
		switch(action){
		case -3:
			// Accepted length is 1 to 140 characters inclusive. An empty field or, say, 141
			// characters only shows a message and keeps the screen open.
			if(edContent.getText().toString().length() < 1){
				Toast(R.string.strPublishDazliveNull);
			}else if(edContent.getText().toString().length() >140){
				Toast(R.string.strPublishDazliveOverLimit);
			}else if(dazLiveItemDate==null){
	        	// The coordinates are taken from the shared client as strings, so they are
	        	// whatever the last fix stored there.
	        	if(dazLive.addDazLive(edContent.getText().toString(), filename, String.valueOf(dazService.client.lat), String.valueOf(dazService.client.lon))){
					Toast(R.string.strPublishDazliveOK);
					finish();
	        	}else{
					Toast(R.string.strPublishDazliveError);
	        	}
			}else{
	        	// Comments carry no picture or coordinates, matching the controls hidden in
	        	// initView.
	        	if(dazLive.addDazLiveComment(edContent.getText().toString(), dazLiveItemDate)){
					Toast(R.string.strPublishCommentOK);
					finish();
	        	}else{
					Toast(R.string.strPublishCommentError);
	        	}
			}
			break;
		// Each location outcome dismisses the progress and re-enables the button; unlike the list
		// screen, nothing is reloaded.
		case 91:
			ProgressDis();
			btLocation.setEnabled(true);
			break;
			case 90:
			btLocation.setText(DazLocation.GetAddress(dazService.client.lat, dazService.client.lon, 0));
			ProgressDis();
			btLocation.setEnabled(true);
			break;
		case 92:
            ProgressDis();
            btLocation.setEnabled(true);
            Toast(R.string.strStatusLocateFail);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker does not return RESULT_OK, so the previous file name stays in place.
		if(requestCode == 1 && resultCode == RESULT_OK){
			filename=data.getStringExtra("filename");
			ivImage.setUrl(filename);
		}
	}
	@Override
	public void OnNoProvider() {
        sendCommand(91);
	}
	@Override
	public void OnUpdateLocation(Location location, Boolean isNew) {
		dazService.client.setLocation(location.getLatitude(), location.getLongitude());
        dazLocation.EndLocation();
        sendCommand(90);
	}
	@Override
	public void OnLocateFail(String provider) {
		sendCommand(92);
	}
}
