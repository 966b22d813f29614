/*
 * Hosts the stream screen: a toolbar, a pull-to-refresh layout and a list whose adapter comes from
 * a StreamModel. A pull gesture asks the model to refresh post ids, and the model's isRefreshing
 * value drives the spinner, so the activity keeps no refresh state of its own.
 */
package dralalio.launcher.stream

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dralalio.launcher.R
import dralalio.launcher.util.DecorViewSupplier
import dralalio.launcher.util.LazyView

class NiagaraStreamActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val toolbar: Toolbar by LazyView(DecorViewSupplier(this), R.id.toolbar)
    private val swipeLayout: SwipeRefreshLayout by LazyView(DecorViewSupplier(this), R.id.swipe_to_refresh)
    private val recyclerView: RecyclerView by LazyView(DecorViewSupplier(this), R.id.stream_recycler)
    private lateinit var presenter: StreamModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream)
        setSupportActionBar(toolbar)

        // ViewModelProvider hands back the same model across configuration changes, so the adapter
        // and refresh state outlive a rotation.
        presenter = ViewModelProvider(this).get(StreamModel::class.java)
        recyclerView.adapter = presenter.postList
        // The activity is the lifecycle owner, so spinner updates stop once it is destroyed.
        presenter.isRefreshing.observe(this, Observer { swipeLayout.isRefreshing = it })
        swipeLayout.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        presenter.refreshPostIds()
    }
}
