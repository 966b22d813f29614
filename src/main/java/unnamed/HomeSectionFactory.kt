/*
 * Supplies the home section for a HomeActivity as a ResizeDialog built from the app component, the
 * activity and this factory.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity

class HomeSectionFactory(
    appComponent: AppComponent,
) : SectionFactory(appComponent) {

    override fun createHomeSection(activity: HomeActivity): ResizeDialog {
        return ResizeDialog(appComponent, activity, this)
    }
}
