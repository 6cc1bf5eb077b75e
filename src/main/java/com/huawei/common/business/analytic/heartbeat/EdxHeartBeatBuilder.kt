/*
 * Builds the heartbeat JSON payload for one course. The username is read from
 * CAppProxy.environment once, when the builder is created. The vertical and the module list are
 * set through chainable setters before build(). build() copies every value into a map that
 * JSONObject turns into the payload.
 */
package com.huawei.common.business.analytic.heartbeat

import com.huawei.common.base.proxy.CAppProxy

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class EdxHeartBeatBuilder(private val courseId: String?) {
    private val username: String?
    private val agent: String
    private var verticalId: String? = null
    private var moduleList: List<String>? = null

    /**
     * The username is taken here, so a later change to the environment's userName does not reach
     * an existing builder.
     */
    init {
        username = CAppProxy.environment.userName
        agent = "Android"
    }

    fun setVerticalId(verticalId: String?): EdxHeartBeatBuilder {
        this.verticalId = verticalId
        return this
    }

    fun setModuleList(moduleList: List<String>?): EdxHeartBeatBuilder {
        this.moduleList = moduleList
        return this
    }

    /**
     * Null values are replaced so that every key is always present. For example,
     * EdxHeartBeatBuilder(null).build() gives course_id "", vertical "", module_list empty and
     * agent "Android".
     */
    fun build(): JSONObject {
        val params: MutableMap<String, Any> = HashMap()
        params["username"] = username ?: ""
        params["agent"] = agent
        params["course_id"] = courseId ?: ""
        params["vertical"] = verticalId ?: ""
        params["module_list"] = moduleList ?: ArrayList<String>()
        return JSONObject(params)
    }
}
