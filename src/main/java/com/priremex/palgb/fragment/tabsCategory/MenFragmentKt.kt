package com.priremex.palgb.fragment.tabsCategory
