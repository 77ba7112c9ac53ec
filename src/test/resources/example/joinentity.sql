select x.billno, x.material.number matnum, y.name matname, x.qty
from im_purinbill x
left join bd_material y on y.id=x.material
