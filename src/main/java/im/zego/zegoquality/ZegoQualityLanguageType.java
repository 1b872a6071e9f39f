/*
 * Selects the interface language; English maps to "en", anything else to "zh".
 */
package im.zego.zegoquality;

/**
 * @brief  界面语言类型
 */
public enum ZegoQualityLanguageType {
   ZegoQualityLanguageTypeChinese,
   ZegoQualityLanguageTypeEnglish
}
