package im.zego.zegoquality;

import quality.sdk.core.params.QualityParams;

import android.content.Context;
import android.content.Intent;

import im.zego.zegoquality.activity.QualityActivity;

public class ZegoQualityFactory {

    /**
     * Returns null for a null context. Otherwise builds the intent from QualityParams.params,
     * which must be set before this is called.
     */
    public static Intent getQualityIntent(Context context) {

        if (context == null) return null;
        Intent intent = new Intent(context, QualityActivity.class);
        intent.putExtra("uid", QualityParams.params.uid);
        intent.putExtra("name", QualityParams.params.name);
        intent.putExtra("room_id", QualityParams.params.roomId);
        intent.putExtra("product_name", QualityParams.params.productName);
        intent.putExtra("appVersion", QualityParams.params.appVersion);
        intent.putExtra("URL", QualityParams.params.url);
        intent.putExtra("isRatingOnly", QualityParams.params.isRatingOnly);
        // Only English maps to "en"; every other value, including Chinese, sends "zh".
        if (QualityParams.params.languageType == ZegoQualityLanguageType.ZegoQualityLanguageTypeEnglish) {
            intent.putExtra("language", "en");
        } else {
            intent.putExtra("language", "zh");
        }
        return intent;
    }
}
