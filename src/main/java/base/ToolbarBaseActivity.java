package base;

/**
 * Base of the screens whose layout holds their own Toolbar (set as the support action bar), so the
 * theme colour goes to that toolbar.
 */
public abstract class ToolbarBaseActivity extends BaseActivity {
}
