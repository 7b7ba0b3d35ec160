package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**  Background color for CardView. 
 <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
 "<code>#<i>aarrggbb</i></code>".
  */
    public static final int cardBackgroundColor = 0x7f030086;
    /**  Corner radius for CardView. 
  */
    public static final int cardCornerRadius = 0x7f030087;
    /**  Elevation for CardView. 
  */
    public static final int cardElevation = 0x7f030088;
    /**  Maximum Elevation for CardView. 
  */
    public static final int cardMaxElevation = 0x7f03008a;
    /**  Add padding to CardView to prevent intersections between the Card content and rounded corners. 
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
  */
    public static final int cardPreventCornerOverlap = 0x7f03008b;
    /**  Add compat padding to CardView. 
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
  */
    public static final int cardUseCompatPadding = 0x7f03008c;
    /**  Default style for CardView. 
  */
    public static final int cardViewStyle = 0x7f03008d;
    /**  Inner padding between the edges of the Card and children of the 
         CardView. 
  */
    public static final int contentPadding = 0x7f0300eb;
    /**  Inner padding between the bottom edge of the Card and children of the 
         CardView. 
  */
    public static final int contentPaddingBottom = 0x7f0300ec;
    /**  Inner padding between the left edge of the Card and children of the 
         CardView. 
  */
    public static final int contentPaddingLeft = 0x7f0300ed;
    /**  Inner padding between the right edge of the Card and children of the 
         CardView. 
  */
    public static final int contentPaddingRight = 0x7f0300ee;
    /**  Inner padding between the top edge of the Card and children of the 
         CardView. 
  */
    public static final int contentPaddingTop = 0x7f0300ef;
  }
  public static final class color {
    private color() {}

    /**  The dark background color of the cardview 
 */
    public static final int cardview_dark_background = 0x7f050036;
    /**  The light background color of the cardview 
 */
    public static final int cardview_light_background = 0x7f050037;
    /**  The end color of a card shadow 
 */
    public static final int cardview_shadow_end_color = 0x7f050038;
    /**  The start color of a card shadow 
 */
    public static final int cardview_shadow_start_color = 0x7f050039;
  }
  public static final class dimen {
    private dimen() {}

    /**  Compat inset of cardview shadows 
 */
    public static final int cardview_compat_inset_shadow = 0x7f060054;
    /**  The default elevation of the cardview 
 */
    public static final int cardview_default_elevation = 0x7f060055;
    /**  The default cornerRadius of the cardview 
 */
    public static final int cardview_default_radius = 0x7f060056;
  }
  public static final class style {
    private style() {}

    /**  Base style 
 */
    public static final int Base_CardView = 0x7f10001b;
    public static final int CardView = 0x7f1000ef;
    public static final int CardView_Dark = 0x7f1000f0;
    public static final int CardView_Light = 0x7f1000f1;
  }
  public static final class styleable {
    private styleable() {}

    /**  <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td> Minimum height of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td> Minimum width of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td> Background color for CardView. </td></tr>
    <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td> Corner radius for CardView. </td></tr>
    <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td> Elevation for CardView. </td></tr>
    <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td> Maximum Elevation for CardView. </td></tr>
    <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td> Add padding to CardView to prevent intersections between the Card content and rounded corners. </td></tr>
    <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td> Add compat padding to CardView. </td></tr>
    <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td> Inner padding between the edges of the Card and children of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td> Inner padding between the bottom edge of the Card and children of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td> Inner padding between the left edge of the Card and children of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td> Inner padding between the right edge of the Card and children of the CardView. </td></tr>
    <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td> Inner padding between the top edge of the Card and children of the CardView. </td></tr>
    </table>
    @see #CardView_android_minHeight
    @see #CardView_android_minWidth
    @see #CardView_cardBackgroundColor
    @see #CardView_cardCornerRadius
    @see #CardView_cardElevation
    @see #CardView_cardMaxElevation
    @see #CardView_cardPreventCornerOverlap
    @see #CardView_cardUseCompatPadding
    @see #CardView_contentPadding
    @see #CardView_contentPaddingBottom
    @see #CardView_contentPaddingLeft
    @see #CardView_contentPaddingRight
    @see #CardView_contentPaddingTop
   */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f030086, 0x7f030087,
      0x7f030088, 0x7f03008a, 0x7f03008b, 0x7f03008c,
      0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee,
      0x7f0300ef
    };
    /**  Minimum height of the CardView.
@attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 1;
    /**  Minimum width of the CardView.
@attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0;
    /**  Background color for CardView. 
  @attr name cardBackgroundColor
  */
    public static final int CardView_cardBackgroundColor = 2;
    /**  Corner radius for CardView. 
  @attr name cardCornerRadius
  */
    public static final int CardView_cardCornerRadius = 3;
    /**  Elevation for CardView. 
  @attr name cardElevation
  */
    public static final int CardView_cardElevation = 4;
    /**  Maximum Elevation for CardView. 
  @attr name cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;
    /**  Add padding to CardView to prevent intersections between the Card content and rounded corners. 
  @attr name cardPreventCornerOverlap
  */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /**  Add compat padding to CardView. 
  @attr name cardUseCompatPadding
  */
    public static final int CardView_cardUseCompatPadding = 7;
    /**  Inner padding between the edges of the Card and children of the 
         CardView. 
  @attr name contentPadding
  */
    public static final int CardView_contentPadding = 8;
    /**  Inner padding between the bottom edge of the Card and children of the 
         CardView. 
  @attr name contentPaddingBottom
  */
    public static final int CardView_contentPaddingBottom = 9;
    /**  Inner padding between the left edge of the Card and children of the 
         CardView. 
  @attr name contentPaddingLeft
  */
    public static final int CardView_contentPaddingLeft = 10;
    /**  Inner padding between the right edge of the Card and children of the 
         CardView. 
  @attr name contentPaddingRight
  */
    public static final int CardView_contentPaddingRight = 11;
    /**  Inner padding between the top edge of the Card and children of the 
         CardView. 
  @attr name contentPaddingTop
  */
    public static final int CardView_contentPaddingTop = 12;
  }
}
