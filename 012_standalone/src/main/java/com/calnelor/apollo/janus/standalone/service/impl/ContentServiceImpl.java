package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.Content;
import com.calnelor.apollo.janus.standalone.mapper.ContentMapper;
import com.calnelor.apollo.janus.standalone.service.IContentService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 *
 */
@Service
public class ContentServiceImpl extends ServiceImpl<ContentMapper, Content> implements IContentService {

}
