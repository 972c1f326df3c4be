-- Schema for the reader service (MariaDB). Run by Spring Boot at every start
-- (spring.sql.init.mode=always), so every statement is idempotent: CREATE TABLE IF NOT EXISTS only.
-- Ids have no AUTO_INCREMENT: the application assigns them before insert.
-- Enum columns hold ordinals (INT), grade columns hold GradeEnum names.

-- ---------------------------------------------------------------
-- Entity tables (cn.gallatec.reader.base.entity)
-- ---------------------------------------------------------------

CREATE TABLE IF NOT EXISTS activity (
    id BIGINT NOT NULL,
    `type` INT,
    red_flower INT,
    amount INT,
    start_time DATETIME,
    end_time DATETIME,
    partake_channel VARCHAR(255),
    `status` INT DEFAULT 0,
    `sort` INT,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_advert_read (
    id BIGINT NOT NULL,
    activity_id BIGINT,
    user_read_id BIGINT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_event (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    activity_id BIGINT,
    `day` VARCHAR(255),
    channel VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_join_read (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    read_id BIGINT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_join_user (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    hot_amount BIGINT DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_race_read (
    id BIGINT NOT NULL,
    activity_id BIGINT,
    `status` INT DEFAULT 0,
    `sort` INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_read (
    id BIGINT NOT NULL,
    example_id BIGINT,
    grade VARCHAR(255),
    `status` INT DEFAULT 0,
    `sort` INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_share_click (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    read_id BIGINT,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS activity_voucher (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    activity_id BIGINT,
    `status` INT DEFAULT 0,
    order_id VARCHAR(255),
    price BIGINT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS channel (
    id BIGINT NOT NULL,
    `code` VARCHAR(255),
    `name` VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS continuous_order (
    id BIGINT NOT NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS daily_report (
    id BIGINT NOT NULL,
    `day` VARCHAR(255),
    pv INT,
    uv INT,
    vv INT,
    register_amount INT,
    visit_amount INT,
    register_percent VARCHAR(255),
    visit_percent VARCHAR(255),
    total_register_amount INT,
    old_alive_amount INT,
    old_alive_percent VARCHAR(255),
    seven_alive_amount INT,
    seven_alive_percent VARCHAR(255),
    month_alive_amount INT,
    month_alive_percent VARCHAR(255),
    seven_visit_amount INT,
    seven_read_amount INT,
    channel VARCHAR(255),
    monthly_payment INT,
    quarterly_payment INT,
    yearly_payment INT,
    total_payment INT,
    consecutive_monthly INT,
    monthly_conversion VARCHAR(255),
    quarterly_conversion VARCHAR(255),
    yearly_conversion VARCHAR(255),
    consecutive_conversion VARCHAR(255),
    experience_payment INT,
    experience_conversion VARCHAR(255),
    per_capita_play VARCHAR(255),
    total_conversion VARCHAR(255),
    vip_uv INT,
    wait_vip_uv INT,
    vip_proportion VARCHAR(255),
    vip_count INT,
    alive_vip_proportion VARCHAR(255),
    fealty_count INT,
    fealty_proportion VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    total_first_login INT,
    PRIMARY KEY (id),
    KEY idx_daily_report_day (`day`, channel)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS example_statistics (
    id BIGINT NOT NULL,
    example_id BIGINT,
    title VARCHAR(255),
    grade VARCHAR(64),
    today_play_amount INT DEFAULT 0,
    total_play_amount INT DEFAULT 0,
    today_read_amount INT DEFAULT 0,
    total_read_amount INT DEFAULT 0,
    today_share_amount INT DEFAULT 0,
    total_share_amount INT DEFAULT 0,
    `day` VARCHAR(255),
    channel VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS excellent_read (
    id BIGINT NOT NULL,
    `status` INT DEFAULT 0,
    `sort` INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS experience (
    id BIGINT NOT NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS experience_num (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS experience_order (
    id BIGINT NOT NULL,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS experience_task (
    id BIGINT NOT NULL,
    `status` INT DEFAULT 0,
    `sort` INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS experience_task_record (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    `day` VARCHAR(255),
    task_id BIGINT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS fans (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    fan_id VARCHAR(255),
    `status` INT DEFAULT 0,
    is_top INT DEFAULT 0,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS favorites (
    id BIGINT NOT NULL,
    target_code BIGINT,
    uid VARCHAR(255),
    favorites_type INT,
    `status` INT DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS first_login (
    id BIGINT NOT NULL,
    device_code VARCHAR(255),
    `day` VARCHAR(255),
    channel_code VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS like_log (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    user_read_id BIGINT,
    example_id BIGINT,
    read_uid VARCHAR(255),
    `type` INT,
    grade VARCHAR(64),
    `day` VARCHAR(255),
    channel VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_like_log_uid_read (uid, user_read_id),
    KEY idx_like_log_gmt_created (gmt_created)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS login_log (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    login_day VARCHAR(255) DEFAULT 0,
    channel VARCHAR(255),
    PRIMARY KEY (id),
    KEY idx_login_log_day (login_day, channel),
    KEY idx_login_log_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS message (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    `status` INT DEFAULT 0,
    `type` INT,
    content TEXT,
    title VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_message_uid (uid, `status`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS order_info (
    order_id VARCHAR(64) NOT NULL,
    uid VARCHAR(255),
    pay_status INT DEFAULT 0,
    third_part_order_id VARCHAR(255),
    voucher_amount INT,
    product_id BIGINT,
    add_days INT,
    price BIGINT,
    title VARCHAR(255),
    channel VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (order_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS order_voucher (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    order_id VARCHAR(255),
    voucher_amount INT,
    voucher_integral INT,
    pay_status INT DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_order_voucher_order (order_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS play_log (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    `status` INT DEFAULT 0,
    channel VARCHAR(255),
    play_date VARCHAR(255),
    play_stop_time INT,
    `type` INT,
    course_ware_id BIGINT,
    user_read_id BIGINT,
    grade VARCHAR(255),
    example_id BIGINT,
    read_uid VARCHAR(255),
    product_id VARCHAR(255),
    title VARCHAR(255),
    lesson_id BIGINT,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_play_log_uid (uid, play_date),
    KEY idx_play_log_gmt_created (gmt_created)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS posts (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    column_id VARCHAR(255),
    column_names VARCHAR(255),
    detail_desc TEXT,
    reply_count INT DEFAULT 0,
    like_count INT DEFAULT 0,
    `status` INT DEFAULT 0,
    `day` VARCHAR(255),
    example_id BIGINT,
    grade VARCHAR(64),
    feature VARCHAR(255),
    `type` INT,
    channel VARCHAR(255),
    is_top INT DEFAULT 0,
    product_id VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_posts_column (column_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS product (
    id BIGINT NOT NULL,
    title VARCHAR(255),
    price BIGINT,
    first_price BIGINT,
    add_days INT,
    channel VARCHAR(255),
    `status` INT DEFAULT 0,
    pay_type INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS recommend_read (
    id BIGINT NOT NULL,
    read_id BIGINT,
    grade VARCHAR(64),
    `status` INT DEFAULT 0,
    `index` INT,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS recommend_read_param (
    id BIGINT NOT NULL,
    score1 INT,
    score2 INT,
    comment1 INT,
    comment2 INT,
    like1 INT,
    like2 INT,
    `day` INT,
    page_size INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS reply (
    id VARCHAR(64) NOT NULL,
    posts_id BIGINT,
    content TEXT,
    uid VARCHAR(255),
    channel VARCHAR(255),
    `status` INT DEFAULT 0,
    grade VARCHAR(64),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS share_log (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    example_id BIGINT,
    read_id BIGINT,
    channel VARCHAR(255),
    `day` VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS share_statistics (
    id VARCHAR(64) NOT NULL,
    product_id VARCHAR(255),
    share_type INT,
    share_content INT,
    share_count INT NOT NULL DEFAULT 0,
    click_count INT NOT NULL DEFAULT 0,
    share_day VARCHAR(255),
    PRIMARY KEY (id),
    KEY idx_share_statistics_day (share_day, product_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS task (
    id BIGINT NOT NULL,
    `name` VARCHAR(255),
    award INT,
    join_amount INT DEFAULT 0,
    join_type INT,
    `type` INT,
    target_type INT,
    `status` INT DEFAULT 0,
    `os` INT,
    `sort` INT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS `user` (
    uid VARCHAR(64) NOT NULL,
    eid VARCHAR(255),
    open_id VARCHAR(255),
    union_id VARCHAR(255),
    ext_open_id VARCHAR(255),
    mobile VARCHAR(255),
    channel VARCHAR(255),
    wechat_name VARCHAR(255),
    nick_name VARCHAR(255),
    avatar VARCHAR(255),
    gender INT,
    grade VARCHAR(64),
    status_enum INT DEFAULT 0,
    rec_uid VARCHAR(255),
    user_id VARCHAR(255),
    login_day INT DEFAULT 0,
    source_type VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_device (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    device_code VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_event (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    `count` INT DEFAULT 0,
    channel VARCHAR(255),
    happen_day VARCHAR(255),
    PRIMARY KEY (id),
    KEY idx_user_event_day (happen_day)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_help (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    help_uid VARCHAR(255),
    `status` INT DEFAULT 0,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_read (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    example_id BIGINT,
    icon_img VARCHAR(255),
    cover_img VARCHAR(255),
    share_img VARCHAR(255),
    summary TEXT,
    title VARCHAR(255),
    channel VARCHAR(255),
    origin_video VARCHAR(255),
    audio_path VARCHAR(255),
    video_path VARCHAR(255),
    play_amount BIGINT DEFAULT 0,
    like_amount BIGINT DEFAULT 0,
    comment_amount BIGINT DEFAULT 0,
    favorites_amount BIGINT DEFAULT 0,
    `type` INT,
    `status` INT DEFAULT 0,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    trace_id VARCHAR(255),
    lesson_text TEXT,
    grade VARCHAR(64),
    `day` VARCHAR(255),
    score INT,
    `sort` INT,
    product_id VARCHAR(255),
    PRIMARY KEY (id),
    KEY idx_user_read_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_read_assessment (
    id BIGINT NOT NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_read_statistics (
    id BIGINT NOT NULL,
    `day` VARCHAR(255),
    total_read_amount INT DEFAULT 0,
    greater_than_90 INT,
    greater_than_80 INT,
    greater_than_70 INT,
    greater_than_60 INT,
    other_amount INT,
    greater_than_90_percent VARCHAR(255),
    greater_than_80_percent VARCHAR(255),
    greater_than_70_percent VARCHAR(255),
    greater_than_60_percent VARCHAR(255),
    other_percent VARCHAR(255),
    seven_total_read_amount INT,
    seven_greater_than_90 INT,
    seven_greater_than_80 INT,
    seven_greater_than_70 INT,
    seven_greater_than_60 INT,
    seven_other_amount INT,
    seven_greater_than_90_percent VARCHAR(255),
    seven_greater_than_80_percent VARCHAR(255),
    seven_greater_than_70_percent VARCHAR(255),
    seven_greater_than_60_percent VARCHAR(255),
    seven_other_percent VARCHAR(255),
    month_total_read_amount INT,
    month_greater_than_90 INT,
    month_greater_than_80 INT,
    month_greater_than_70 INT,
    month_greater_than_60 INT,
    month_other_amount INT,
    month_greater_than_90_percent VARCHAR(255),
    month_greater_than_80_percent VARCHAR(255),
    month_greater_than_70_percent VARCHAR(255),
    month_greater_than_60_percent VARCHAR(255),
    month_other_percent VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    channel VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_task (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    task_id BIGINT,
    join_type INT,
    task_type INT,
    complete_amount INT DEFAULT 0,
    channel VARCHAR(255),
    complete_date VARCHAR(255),
    `status` INT DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS user_task_record (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    task_id BIGINT,
    award INT,
    complete_date VARCHAR(255),
    join_type INT,
    task_type INT,
    task_target_type INT,
    target_content VARCHAR(255),
    channel VARCHAR(255),
    `status` INT DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS wx_form_info (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    form_id VARCHAR(255),
    open_id VARCHAR(255),
    feature VARCHAR(255),
    `type` INT,
    target_id BIGINT,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
-- ---------------------------------------------------------------
-- Tables read only by native SQL (no entity maps them):
-- StatisticsRepositoryImpl and WeeklyReportRepositoryImpl.
-- ---------------------------------------------------------------

-- Group-purchase products: one or more rows per product (findShareCount, newPostsCountReport).
CREATE TABLE IF NOT EXISTS group_purchase_info (
    id BIGINT NOT NULL,
    product_id VARCHAR(255),
    title VARCHAR(255),
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_group_purchase_info_product (product_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- Group-purchase orders: status 2 = formed group, os 0 = iOS, 1 = Android, price in cents.
CREATE TABLE IF NOT EXISTS group_purchase_order (
    id BIGINT NOT NULL,
    organizer VARCHAR(255),
    product_id VARCHAR(255),
    price BIGINT,
    os INT,
    `status` INT DEFAULT 0,
    close_time DATETIME,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_group_purchase_order_organizer (organizer),
    KEY idx_group_purchase_order_status (`status`, product_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- Group-purchase order lines (findIncome joins them to group_purchase_order.id), price in cents.
CREATE TABLE IF NOT EXISTS group_purchase_order_detail (
    id BIGINT NOT NULL,
    order_id BIGINT,
    uid VARCHAR(255),
    product_id VARCHAR(255),
    price BIGINT,
    `status` INT DEFAULT 0,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_group_purchase_order_detail_order (order_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;

-- Memberships: a row per grant, valid while end_time > now.
CREATE TABLE IF NOT EXISTS auth (
    id BIGINT NOT NULL,
    uid VARCHAR(255),
    product_id VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    gmt_created DATETIME DEFAULT CURRENT_TIMESTAMP,
    gmt_modified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_auth_uid (uid, end_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci;
