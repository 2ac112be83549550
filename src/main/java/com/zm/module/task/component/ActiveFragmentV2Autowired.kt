package com.zm.module.task.component

import com.alibaba.android.arouter.facade.template.ISyringe

/** ActiveFragmentV2's @Autowired injector, as ARouter's compiler writes it (a $ in a pom path is read as an escape, hence the file name): "url" from the arguments. */
class `ActiveFragmentV2$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as ActiveFragmentV2
        // Bundle.getString returns the default when "url" is absent or null, so the page's own url
        // stays.
        substitute.url = substitute.arguments?.getString("url", substitute.url) ?: substitute.url
    }
}
