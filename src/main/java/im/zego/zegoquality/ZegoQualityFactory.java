/*
 * Builds an Intent that opens QualityActivity, copying user, room, product, app version, page URL,
 * the rating-only flag and a language code from the shared QualityParams.instance into
 * string-keyed extras.
 */
package im.zego.zegoquality;

import quality.sdk.core.params.QualityParams;

import android.content.Context;
import android.content.Intent;

import im.zego.zegoquality.activity.QualityActivity;

public class ZegoQualityFactory {

    /**
     * Returns null for a null context. Otherwise builds the intent from QualityParams.instance,
     * which must be set before this is called.
     */
    public static Intent getQualityIntent(Context context) {

        if (context == null) return null;
        Intent intent = new Intent(context, QualityActivity.class);
        // The extra keys are plain string literals, so whatever reads this intent has to use
        // exactly the same spellings.
        intent.putExtra("uid", QualityParams.instance.userID);
        intent.putExtra("name", QualityParams.instance.userName);
        intent.putExtra("room_id", QualityParams.instance.roomID);
        intent.putExtra("product_name", QualityParams.instance.productName);
        intent.putExtra("appVersion", QualityParams.instance.appVersion);
        intent.putExtra("URL", QualityParams.instance.qualityPageURL);
        intent.putExtra("isRatingOnly", QualityParams.instance.showingRatingPageOnly);
        // Only the English value maps to "en"; Chinese, and also a null languageType, fall through
        // to "zh".
        if (QualityParams.instance.languageType == ZegoQualityLanguageType.ZegoQualityLanguageTypeEnglish) {
            intent.putExtra("language", "en");
        } else {
            intent.putExtra("language", "zh");
        }
        return intent;
    }
}
