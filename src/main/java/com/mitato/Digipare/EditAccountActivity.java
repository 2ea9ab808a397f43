/*
 * Shows the signed-in user's account details in editable fields, lets the user choose and crop a
 * profile picture, checks the form and sends the changes to the data manager. initUI binds the
 * views and then calls getAccountInfo, which fills the fields from the server response. Taps on
 * the picture go through a camera-permission check to the cropper, and onActivityResult stores the
 * returned bitmap in selectedImage and sets isImageSelected. Saving runs validate, shows a
 * progress dialog and, after 200 ms, stores the picture locally when one was chosen and calls
 * updateAccountInfo, whose paths close the dialog.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.AccountInfoRequestModel;
import com.mitato.Digipare.model.AccountInfoResponseModel;
import com.mitato.Digipare.model.UpdateAccountInfoResponseModel;
import com.mitato.Digipare.model.UpdateAccountRequestModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class EditAccountActivity extends AbstractActivity {

	/**
	 * Request codes that onActivityResult compares against. REQUEST_PERMISSION is passed to
	 * RequestPermissionActivity. The other three are handled only in the last branch and only when
	 * the result is RESULT_OK.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int SELECT_FROM_GALLERY = 1;
	private final int CROP_PIC = 2;
	private final int REQUEST_PERMISSION = 3;

	private EditText _txtName;
	private EditText _txtDocument;
	private EditText _txtEmail;
	private EditText _txtPhone;
	private EditText _txtAddress;
	private EditText _txtBirthDate;
	private ImageView imgSelectedImage;

	/**
	 * URI of the latest chosen image. It is set alongside selectedImage by every image result path
	 * except CROP_PIC.
	 */
	private Uri picUri;
	private Bitmap selectedImage;
	/**
	 * Decides whether the save listener writes selectedImage to local storage. It stays false
	 * until an image result succeeds, so an unchanged picture is never rewritten.
	 */
	private boolean isImageSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_account);

		initUI();

	}

	@Override
	public void initUI() {
		super.initUI();

		TextView header = (TextView) findViewById(R.id.txt_header_title);
		header.setTypeface(_fontSFCompactDisplayBold);
		header.setText(getString(R.string.editaccount_title));

		// The camera icon and the profile image each get their own SelectImageOptionListener, so
		// tapping either one starts the same permission-then-crop flow.
		ImageView imgCamera = (ImageView) findViewById(R.id.editaccount_imgCamera);
		imgCamera.setOnClickListener(new SelectImageOptionListener());

		imgSelectedImage = (ImageView) findViewById(R.id.editaccount_imgProfile);
		imgSelectedImage.setOnClickListener(new SelectImageOptionListener());

		_txtName = (EditText) findViewById(R.id.editaccount_txtName);
		_txtName.setTypeface(_fontSFCompactDisplayMedium);

		_txtDocument = (EditText) findViewById(R.id.editaccount_txtDocument);
		_txtDocument.setTypeface(_fontSFCompactDisplayMedium);

		_txtPhone = (EditText) findViewById(R.id.editaccount_txtNome);
		_txtPhone.setTypeface(_fontSFCompactDisplayMedium);

		_txtAddress = (EditText) findViewById(R.id.editaccount_txtAddress);
		_txtAddress.setTypeface(_fontSFCompactDisplayMedium);

		_txtBirthDate = (EditText) findViewById(R.id.editaccount_txtBirthDate);
		_txtBirthDate.setTypeface(_fontSFCompactDisplayMedium);
		_txtBirthDate
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action is consumed, closing the keyboard. Returning false
						// for any other action leaves it to the default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							hideKeyboard(_txtBirthDate);
							return true;
						}
						return false;
					}
				});

		Button btnSave = (Button) findViewById(R.id.editaccount_btSave);
		btnSave.setTypeface(_fontSFCompactDisplayBold);
		btnSave.setOnClickListener(new SaveAccountClickListener());

		ImageButton btnBack = (ImageButton) findViewById(R.id.ibtn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_txtEmail = (EditText) findViewById(R.id.editaccount_txtEmail);
		_txtEmail.setTypeface(_fontSFCompactDisplayMedium);
		_txtEmail.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
			                           Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isWhitespace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		} });

		// Called last so that every field the response callback writes into is already bound.
		getAccountInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A resultCode of 0, which equals RESULT_CANCELED, is treated as a denial. Any other code
		// opens the cropper straight away.
		if (requestCode == REQUEST_PERMISSION) {
			if (resultCode == 0) {
				ApplicationController.logPermissionDenied("Camera");
				MsgError(getString(R.string.request_permission_camera_not_granted));
			} else {
				selectImage();
			}
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The cropper's result is read before resultCode is checked. Its URI is used only when
			// the crop succeeded.
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == RESULT_OK) {
				Uri resultUri = result.getUri();

				if (data != null) {
					try {
						Bitmap bitmap = null;
						try {
							// The cropped output is read back through the content resolver as a
							// full-size bitmap. If that throws IOException, bitmap remains null.
							bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), resultUri);
						} catch (IOException e) {
							e.printStackTrace();

						}
						selectedImage = bitmap;
						picUri = resultUri;

						// Set Image
						imgSelectedImage.setImageBitmap(selectedImage);
						isImageSelected = true;
					} catch (Throwable error) {
					}
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
				// A crop error shows the same camera-not-granted message as a denied permission.
				MsgError(getString(R.string.request_permission_camera_not_granted));
			}
		} else {

			// Cancelled or failed results for the older request codes are ignored, so the previous
			// selection stays.
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_FROM_GALLERY)
					onSelectFromGalleryResult(data);
				else if (requestCode == REQUEST_CAMERA)
					onCaptureImageResult(data);
				else if (requestCode == CROP_PIC) {
					//get the returned data
					try {
						// The CROP_PIC path takes the bitmap from the "data" extra and compresses
						// it to JPEG at quality 90. It writes the result to a Digipare folder on
						// external storage, in a file named with the current time in milliseconds.
						// Null extras end the method before the preview is touched.
						Bundle extras = data.getExtras();
						if (extras == null)
							return;
						// get the cropped bitmap
						selectedImage = (Bitmap) extras.get("data");

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						selectedImage.compress(Bitmap.CompressFormat.JPEG, 90,
								stream);
						String fileFullPath = android.os.Environment
								.getExternalStorageDirectory()
								+ "/Digipare/"
								+ System.currentTimeMillis() + ".jpg";
						File f = new File(fileFullPath);
						// The parent folder is created only when the target file does not exist
						// yet. With a new time-based name, that is the usual case.
						if (!f.exists()) {
							File finalDir = f.getParentFile();
							finalDir.mkdirs();
						}
						FileOutputStream outstr = null;
						try {
							outstr = new FileOutputStream(new File(f.getPath()));

							outstr.write(stream.toByteArray());
						} catch (IOException e) {
						} finally {
							if (outstr != null) {
								try {
									outstr.close();
								} catch (IOException e) {
								}
							}
						}
					} catch (Throwable error) {
					}

					// Runs after the outer try as well, so the preview and flag are set even when
					// saving the JPEG threw.
					imgSelectedImage.setImageBitmap(selectedImage);
					isImageSelected = true;
				}
			}
		}
	}

	/**
	 * Takes the bitmap from the "data" extra and the URI from the intent. When extras are null,
	 * the earlier selection is kept. Any throwable, such as one from a null intent, is discarded
	 * with nothing changed after the failing step.
	 */
	private void onCaptureImageResult(Intent data) {

		try {
			Bundle extras = data.getExtras();
			if (extras == null)
				return;
			selectedImage = (Bitmap) extras.get("data");
			picUri = data.getData();

			imgSelectedImage.setImageBitmap(selectedImage);

			isImageSelected = true;
		} catch (Throwable error) {
		}
	}

	/**
	 * Decodes a full bitmap from the URI the gallery returned. A null intent leaves the current
	 * selection as it is.
	 */
	private void onSelectFromGalleryResult(Intent data) {

		if (data != null) {
			try {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
				} catch (IOException e) {
					e.printStackTrace();

				}
				selectedImage = bitmap;
				picUri = data.getData();

				// Set Image
				imgSelectedImage.setImageBitmap(selectedImage);
				isImageSelected = true;
			} catch (Throwable error) {
			}
		}
	}

	/**
	 * Starts the cropper without a source image. Its result comes back to onActivityResult under
	 * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. The crop output is limited to between 400×400
	 * and 2000×2000 pixels.
	 */
	private void selectImage() {
        CropImage.activity().setMinCropResultSize(400, 400)
				.setMaxCropResultSize(2000, 2000)
				.setGuidelines(CropImageView.Guidelines.ON)
				.start(EditAccountActivity.this);
	}

	private void getAccountInfo() {

		// With no network, only an info message appears and no progress dialog is shown, so there
		// is nothing to dismiss.
		if (!NetworkUtils.isNetworkAvailable(this)) {

			MsgInfo(getString(R.string.no_internet));
			return;
		}

		showProgressDialog();

		AccountInfoRequestModel requestModel = new AccountInfoRequestModel();
		requestModel.setUserId(ApplicationController.getUserID());
		requestModel.setUserProfileId(ApplicationController.getProfileID());

		getDataManager().getAccountInfo(requestModel,
				new ResultListenerNG<AccountInfoResponseModel>() {
					@Override
					public void onSuccess(AccountInfoResponseModel responseModel) {
						dismissProgressDialog();

						if (responseModel != null) {
							// The picture is loaded from the local file named after the CPF plus
							// ".png", the same name the save listener writes. For example, CPF
							// 12345678900 maps to "12345678900.png".
							imgSelectedImage
									.setImageBitmap(Util.loadImageProfile(
											EditAccountActivity.this,
											String.format("%s.png", responseModel.getCpf())));

							_txtName.setText(responseModel.getName());
							_txtDocument.setText(responseModel.getCpf());
							_txtEmail.setText(responseModel.getEmail());
							_txtPhone.setText(responseModel.getPhoneNumber());

							// A null date of birth leaves the field empty. Otherwise Util parses
							// the value and reformats it for display.
							_txtBirthDate.setText(responseModel.getDob() == null ? "" : Util.FormatarData(Util
									.ToDateTime(responseModel.getDob())));
							_txtAddress.setText(responseModel.getAddress());
						}
					}

					@Override
					public void onError(ErrorModel errorModel) {
						// Inside the anonymous listener, this.getClass() refers to the listener
						// class, not the activity.
						ApplicationController.logAPIError(this.getClass()
								.getSimpleName(), "getAccountInfo", errorModel
								.getErrorMsg());
						dismissProgressDialog();
						MsgError(errorModel.getErrorMsg());
					}
				});
	}

	/**
	 * The save listener shows the progress dialog before calling this. Every exit path here,
	 * including the no-network return, must dismiss it.
	 */
	private void updateAccountInfo() {

		if (!NetworkUtils.isNetworkAvailable(this)) {

			dismissProgressDialog();
			MsgInfo(getString(R.string.no_internet));
			return;
		}

		UpdateAccountRequestModel requestModel = new UpdateAccountRequestModel();
		requestModel.setCpf(_txtDocument.getText().toString());
		// Only the name is trimmed. The other fields are sent exactly as typed, and the date is
		// parsed back from its display form into the backend format by Util.
		requestModel.setName(_txtName.getText().toString().trim());
		requestModel.setEmail(_txtEmail.getText().toString());
		requestModel.setUserId(ApplicationController.getUserID());
		requestModel.setPhoneNumber(_txtPhone.getText().toString());
		requestModel.setAddress(_txtAddress.getText().toString());
		requestModel.setDob(Util.FormatarDataHoraBanco(Util.ToDateTime(_txtBirthDate.getText().toString())));
		requestModel.setUra(ApplicationController.getPreferredCity().getCityId());

		getDataManager().updateAccountInfoV2(
				requestModel,
				new ResultListenerNG<UpdateAccountInfoResponseModel>() {
                    @Override
                    public void onSuccess(
                            UpdateAccountInfoResponseModel responseModel) {
                        dismissProgressDialog();

                        // The dialog cannot be cancelled, so the only way out is OK, which closes
                        // it and then leaves the screen through onBackPressed.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                EditAccountActivity.this);
                        alertDialogBuilder.setMessage(responseModel.getMessage());
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(R.string.info_title);

                        // Set positive button + click listener
                        alertDialogBuilder.setPositiveButton(
                                getString(R.string.info_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        // Vibra rapidamente
                        Util.VibrateShort(EditAccountActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel errorModel) {
                        ApplicationController.logAPIError(this.getClass()
                                .getSimpleName(), "updateAccountInfo", errorModel
                                .getErrorMsg());
                        dismissProgressDialog();
                        MsgError(errorModel.getErrorMsg());
                    }
                });

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing its message. The trimmed
	 * name must be 5 to 60 characters long. The email must be non-empty and match
	 * Patterns.EMAIL_ADDRESS, and the phone must be non-empty.
	 */
	private boolean validate() {

		String name = _txtName.getText().toString().trim();
		if (name.length() < 5 || name.length() > 60) {
			MsgError(getString(R.string.editaccount_invalid_name));
			return false;
		}

		String email = _txtEmail.getText().toString();
		if (email.length() == 0) {
			MsgError(getString(R.string.editaccount_no_email));
			return false;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			MsgError(getString(R.string.editaccount_invalid_email));
			return false;
		}

		String phone = _txtPhone.getText().toString();
		if (phone.length() == 0) {
			MsgError(getString(R.string.editaccount_no_phone));
			return false;
		}

		// Minimum phone lengths are 10 for BR, 7 for CR and 4 for GT. For any other country, a
		// non-empty phone is enough.
		if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
			if (phone.length() < 10) {
				MsgError(getString(R.string.editaccount_invalid_phone));
				return false;
			}
		} else if (ApplicationController.getCountry()
				.equalsIgnoreCase("CR")) {
			if (phone.length() < 7) {
				MsgError(getString(R.string.editaccount_invalid_phone));
				return false;
			}
		} else if (ApplicationController.getCountry()
				.equalsIgnoreCase("GT")) {
			if (phone.length() < 4) {
				MsgError(getString(R.string.editaccount_invalid_phone));
				return false;
			}
		}

		String birthDate = _txtBirthDate.getText().toString().trim();
		// The date must be exactly 10 characters long and split on "/" into three parts, read as
		// day, month and year.
		if (birthDate.length() != 10) {
			MsgInfo(getString(R.string.editaccount_invalid_birth_date));
			return false;
		}

		String[] splitDate = birthDate.split("/");
		if (splitDate.length != 3) {
			MsgInfo(getString(R.string.editaccount_invalid_birth_date));
			return false;
		}
		int day = Util.ToInt(splitDate[0]);
		int month = Util.ToInt(splitDate[1]);
		int year = Util.ToInt(splitDate[2]);

		if (day < 1 || day > 31 || month < 1 || month > 12) {
			MsgInfo(getString(R.string.editaccount_invalid_birth_date));
			return false;
		}

		// Days 29 to 31 are checked here only for February. For example, 29/02/2001 is rejected
		// because 2001 is not a leap year, while 29/02/2000 passes because 2000 is divisible by
		// 400. 30/02 is always rejected.
		if (day > 28) {
			if (month == 2) {

				// Calculate if it´s a leap year
				boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
				if (day > 29 || !leapYear) {
					MsgInfo(getString(R.string.editaccount_invalid_birth_date));
					return false;
				}
			}
		}

		Date birthDateConverted = Util.ToDateTime(birthDate);
		if (birthDateConverted == null) {
			MsgInfo(getString(R.string.editaccount_invalid_birth_date));
			return false;
		}

		// The cutoff is the current moment minus 18 years. Any birth date later than that cutoff
		// is refused as under age.
		Date minDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDate);
		cal.add(Calendar.YEAR, -18);

		if (birthDateConverted.compareTo(cal.getTime()) > 0) {
			MsgInfo(getString(R.string.editaccount_minimum_age));
			return false;
		}

		return true;

	}

	/**
	 * Without camera permission, opens RequestPermissionActivity with REQUEST_PERMISSION and
	 * returns. onActivityResult then calls selectImage when the returned code is non-zero.
	 */
	private class SelectImageOptionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (!AppPermission.getInstance().getCameraGranted(EditAccountActivity.this)) {
				RequestPermissionActivity.Show(EditAccountActivity.this, REQUEST_PERMISSION,
						AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title,
						R.drawable.permission_camera, R.string.request_permission_camera_text, false);
				return;
			}

			selectImage();
		}
	}

	/**
	 * Validation runs first, and the progress dialog appears before the 200 ms delay. The Handler
	 * is created on the UI thread, so run executes there as well.
	 */
	private class SaveAccountClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (!validate()) {
				return;
			}

			showProgressDialog();

			new Handler().postDelayed(new Runnable() {
				public void run() {

					// The untrimmed name is stored locally, while the request sends the trimmed
					// one. The picture is saved under the document number, so getAccountInfo can
					// load it again by CPF.
					ApplicationController.setUserName(_txtName.getText()
							.toString());

					if (isImageSelected) {
						Util.saveImageProfile(EditAccountActivity.this,
								String.format("%s.png", _txtDocument.getText().toString()),
								selectedImage);
					}
					updateAccountInfo();
				}
			}, 200);
		}
	}
}
