// Stand-in for the Custom Tabs support library service interface (android.support.customtabs).
package android.support.customtabs;

public interface ICustomTabsService {
}
