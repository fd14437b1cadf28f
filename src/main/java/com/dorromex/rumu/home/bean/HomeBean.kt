/*
 * Collects exam statistics, a VIP exam entry, reading material and exam category lists and a mock
 * exam id into one object; every field starts with a non-null default, so a new instance has empty
 * strings, false flags, empty nested objects and empty lists.
 */
package com.dorromex.rumu.home.bean

import java.util.ArrayList

class HomeBean {
    var has_mock_exam = false // 是否有模拟考试
    var exam_statistic = ExamStatistic()// 考试统计
    var category_name = ""// 阶段名称
    var wrong_question_count = "" // 错题数量
    var vip_exam = VipExam()// vip课程
    var read_material_category = ArrayList<ReadMaterialCateGory>()// 阅读材料大类
    var user_exam_category = ArrayList<UserExamCategory>()// 考试大类
    var mock_exam_pager_id = ""// 模拟考试id

    class ExamStatistic {
        var all_count = ""// 考试总数
        /**
         * Rates are kept as strings, so no number format or range is enforced here.
         */
        var correct_rate = "" // 正确率
        var error_rate = ""// 错误率
    }

    class VipExam {
        var is_buy = false// 是否购买
        var vip_exam_name = ""// vip课程名称
        var vip_exam_count = "" // vip考试数量
        var exam_question_id = "" // vip课程id
    }

    class ReadMaterialCateGory {
        var id = ""// id
        var name = ""// 名称
    }

    class UserExamCategory {
        var id = ""// id
        var category_name = ""// 名称
        var pid = ""
        var level = ""
        var status = ""
        var ppid = ""
        var hasNext = ""
    }
}
